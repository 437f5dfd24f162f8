// Stand-in for the host platform's toolbar control.
package kd.bos.form.control;

public class Toolbar extends Control {
}
