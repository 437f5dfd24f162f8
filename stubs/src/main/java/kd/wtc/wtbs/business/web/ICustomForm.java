// Stand-in for the wtbs app's custom batch-operation form contract.
package kd.wtc.wtbs.business.web;

public interface ICustomForm {
}
