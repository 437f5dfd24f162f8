/*
 * Defines the HTML line-break tag as one shared string constant.
 */
package kd.wtc.wtte.common.constants;

public interface IHandSetConstants {
    // 静态字符串nextline
    String STR_NEXTLINE = "<br/>";
}
