package cn.zendetia.artosynuvctest3.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input is accepted only when the text as it reads after the edit parses to a number
 * in [1, max]. Text that cannot be parsed is rejected by returning "".
 */
public final class RangeInputFilter implements InputFilter {
   private int min = 1;
   private int max;
   public RangeInputFilter(int max) {
       this.max = max;
   }
   @Override
   public final CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
       try {
           int input = Integer.parseInt(dst.subSequence(0, dstart) + src.subSequence(start, end).toString() + dst.subSequence(dend, dst.length()));
           // When max <= 1, the accepted range becomes max <= input <= 1. Returning null keeps the
           // edit.
           int rejected = (input >= max && input <= min) ? 0 : 1;
           if (max > min) {
               rejected = (input < min || input > max) ? 1 : 0;
           }
           return (rejected == 0) ? null : "";
       } catch (Exception ignored) {
       }
       return "";
   }
}
