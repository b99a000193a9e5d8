/*
 * Wraps a delegate Gson TypeAdapter and picks its behaviour from kind, which is fixed at
 * construction. Kind 0 passes writes straight through. On read, it consumes a JSON array and
 * returns null, and hands any other value to the delegate. Kind 1 converts an AtomicLong to and
 * from a single value that the delegate writes or reads. Any other kind converts an
 * AtomicLongArray to and from a JSON array whose elements each go through the delegate. For kinds
 * other than 0, read expects the delegate to return a Number.
 */
package app.json;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

/**
 * 包装另一个适配器的 TypeAdapter。
 * kind 为 0 时把 JSON 数组读为 null，其余交给委托；
 * kind 为 1 时处理 AtomicLong，其他值处理 AtomicLongArray。
 */
public final class AtomicTypeAdapter extends TypeAdapter {
    /**
     * Chooses the mode for both write and read: 0 and 1 have their own branches, and every other
     * value means AtomicLongArray.
     */
    public final int kind;
    public final TypeAdapter delegate;

    public AtomicTypeAdapter(TypeAdapter delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        switch (this.kind) {
            case 0: {
                this.delegate.write(out, value);
                break;
            }
            case 1: {
                // The cast throws ClassCastException if value is not an AtomicLong, and a null
                // value fails with NullPointerException at get().
                AtomicLong caster = ((AtomicLong) value);
                delegate.write(out, caster.get());
                break;
            }
            default: {
                AtomicLongArray caster = (AtomicLongArray) value;
                // The brackets are written here, and each element in between is boxed to Long and
                // written by the delegate, so a length-0 array writes [].
                out.beginArray();
                int len = caster.length();
                for (int i = 0; i < len; i++) {
                    Long item = caster.get(i);
                    delegate.write(out, item);
                }
                out.endArray();
                break;
            }
        }
    }

    @Override
    public Object read(JsonReader in) throws IOException, MalformedURLException,
            UnknownHostException, MalformedJsonException {
        switch (this.kind) {
            case 0: {
                // An array where a plain value was expected is drained with skipValue until
                // endArray. This leaves the reader just past the closing bracket, so the fields
                // that follow are still read in the right place.
                if (in.peek() == JsonToken.BEGIN_ARRAY) {
                    in.beginArray();
                    while (in.hasNext())
                        in.skipValue();
                    in.endArray();
                    return null;
                } else {
                    return delegate.read(in);
                }
            }
            case 1: {
                // Any Number from the delegate is narrowed with longValue, so a delegate result of
                // 3.9 gives AtomicLong 3.
                Number caster = (Number) delegate.read(in);
                return new AtomicLong(caster.longValue());
            }
            default: {
                // Values are buffered in a list first because AtomicLongArray needs its length up
                // front. For example, [4, 9] gives a length-2 array holding 4 and 9, and [] gives
                // a length-0 array.
                ArrayList<Long> list = new ArrayList<>();
                in.beginArray();
                long item;
                while (in.hasNext()) {
                    Number caster = (Number) delegate.read(in);
                    item = caster.longValue();
                    list.add(item);
                }
                in.endArray();
                int len = list.size();
                AtomicLongArray ret = new AtomicLongArray(len);
                for (int i = 0; i < len; i++)
                    ret.set(i, list.get(i));
                return ret;
            }
        }
    }
}
