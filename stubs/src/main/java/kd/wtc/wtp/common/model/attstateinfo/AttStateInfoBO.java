// Stand-in for the wtp app's attendance state info of an attendance file.
package kd.wtc.wtp.common.model.attstateinfo;

import java.io.Serializable;

public class AttStateInfoBO implements Serializable {

    private static final long serialVersionUID = 1L;
}
