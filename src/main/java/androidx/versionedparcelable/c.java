package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RestrictTo;
import android.util.SparseIntArray;

/**
 * 基于Android Parcel的简单实现
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class c extends b {
  /**
   * Fields are written as records: a size int, the field id, then the data. c(int) writes the
   * header with a placeholder size, and a() patches in the real size once the field ends.
   */
  private final Parcel b;
  private final String e;
  private final SparseIntArray a = new SparseIntArray();
  private final int d;
  private final int c;

  private int f;
  private int g;

  private c(Parcel parcel, int position, int size, String type) {
    f = -1;
    g = 0;
    this.b = parcel;
    c = position;
    d = size;
    g = c;
    e = type;
  }

  c(Parcel parcel) {
    this(parcel, parcel.dataPosition(), parcel.dataSize(), "");
  }

  @Override
  public final boolean b(int fieldId) {
    // Scans records from g. Each record starts with its total length, counting both header ints,
    // so g jumps straight to the next record. Returns false if d is reached without a match.
    int i = -1;
    while (g < d) {
      b.setDataPosition(g);
      int size = b.readInt();
      int id = b.readInt();
      g += size;
      if (id == fieldId) {
        i = b.dataPosition();
        break;
      }
    }
    if (i == -1)
      return false;

    b.setDataPosition(i);
    return true;
  }

  @Override
  public final void c(int fieldId) {
    a();
    f = fieldId;
    // Remember where the size int sits so that a() can overwrite the placeholder 0 written next.
    a.put(fieldId, b.dataPosition());
    a(0);
    a(fieldId);
  }

  @Override
  public final void a() {
    // f stays -1 until the first c(int), so nothing is patched before a field exists.
    if (f >= 0) {
      int i = a.get(f);
      int j = b.dataPosition();
      b.setDataPosition(i);
      // For example, an int field spans 4 + 4 + 4 = 12 bytes from the size slot.
      b.writeInt(j - i);
      b.setDataPosition(j);
    }
  }

  @Override
  protected final b b() {
    // The child shares the parcel from the current position. It is bounded by d if no record has
    // been scanned yet, otherwise by g. The type string gains two spaces per level.
    return new c(b, b.dataPosition(), g == c ? d : g, e + "  ");
  }

  @Override
  public final void a(byte[] array) {
    if (array != null) {
      b.writeInt(array.length);
      b.writeByteArray(array);
      return;
    }
    // -1 stands for null, and e() turns any negative length back into null.
    b.writeInt(-1);
  }

  @Override
  public final void a(int i) {
    b.writeInt(i);
  }

  @Override
  public final void a(String s) {
    b.writeString(s);
  }

  @Override
  public final void a(Parcelable p) {
    b.writeParcelable(p, 0);
  }

  @Override
  public final int c() {
    return b.readInt();
  }

  @Override
  public final String d() {
    return b.readString();
  }

  @Override
  public final byte[] e() {
    int i = b.readInt();
    if (i < 0)
      return null;

    byte abyte0[] = new byte[i];
    b.readByteArray(abyte0);
    return abyte0;
  }

  @Override
  public final <T extends Parcelable> T f() {
    return b.readParcelable(getClass().getClassLoader());
  }
}
