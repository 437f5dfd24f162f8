// Stand-in for the HR platform's base data edit plug-in base.
package kd.hr.hbp.formplugin.web;

public abstract class HRDataBaseEdit extends HRDynamicFormBasePlugin {
}
