// Stand-in for the host platform's controls that can show a tip.
package kd.bos.form;

public interface TipsSupport {

    void hideTips();
}
