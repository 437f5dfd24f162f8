// Stand-in for the HR platform's base validator of HR data operations.
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HRDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
        // the HR platform's own checks hold nothing the callers rely on
    }
}
