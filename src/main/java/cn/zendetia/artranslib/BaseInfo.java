/*
 * Plain holder pairing an integer code with a text label, which ResultInfo extends.
 */
package cn.zendetia.artranslib;

import android.support.annotation.Keep;

@Keep
class BaseInfo {
    public int code;

    public String label;
}
