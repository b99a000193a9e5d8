package app.json;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import q2.b0_2;

/**
 * 包装另一个适配器的 TypeAdapter。
 * kind 为 0 时把 JSON 数组读为 null，其余交给委托；
 * kind 为 1 时处理 AtomicLong，其他值处理 AtomicLongArray。
 */
public final class AtomicTypeAdapter extends b0_2 {
    public final int kind;
    public final b0_2 delegate;

    public AtomicTypeAdapter(b0_2 delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void c(y2.b_2 out, Object value) throws IOException {
        // Kind 0 writes through the delegate unchanged. Kind 1 writes the plain long, and other
        // kinds write an array of longs.
        switch (this.kind) {
            case 0: {
                this.delegate.c(out, value);
                break;
            }
            case 1: {
                AtomicLong caster = ((AtomicLong) value);
                delegate.c(out, caster.get());
                break;
            }
            default: {
                AtomicLongArray caster = (AtomicLongArray) value;
                // Each element goes through the delegate, and an empty AtomicLongArray writes an
                // empty array.
                out.c();
                int len = caster.length();
                for (int i = 0; i < len; i++) {
                    Long item = caster.get(i);
                    delegate.c(out, item);
                }
                out.o();
                break;
            }
        }
    }

    @Override
    public Object b(y2.a_2 in) throws MalformedURLException,
            UnknownHostException, y2.c_2 {
        switch (this.kind) {
            case 0: {
                // The array is read to its end before null is returned, so the next read starts
                // after it.
                if (in.P() == 1) {
                    in.a();
                    while (in.u())
                        in.V();
                    in.o();
                    return null;
                } else {
                    return delegate.b(in);
                }
            }
            case 1: {
                // A null result from the delegate throws here, and so does a non-numeric one.
                // longValue truncates, so 3.9 becomes 3.
                Number caster = (Number) delegate.b(in);
                return new AtomicLong(caster.longValue());
            }
            default: {
                // Values are buffered first because an AtomicLongArray needs its length up front.
                ArrayList<Long> list = new ArrayList<>();
                in.a();
                long item;
                while (in.u()) {
                    Number caster = (Number) delegate.b(in);
                    item = caster.longValue();
                    list.add(item);
                }
                in.o();
                int len = list.size();
                AtomicLongArray ret = new AtomicLongArray(len);
                for (int i = 0; i < len; i++)
                    ret.set(i, list.get(i));
                return ret;
            }
        }
    }
}
