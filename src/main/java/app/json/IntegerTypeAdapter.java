package app.json;

import java.io.IOException;

import q2.b0_2;

/**
 * 一个 int? 的自动解析器。
 * 将解析不了的 int 强制被解析为 null。
 */
public final class IntegerTypeAdapter extends b0_2 {
    @Override
    public Object b(y2.a_2 in) {
        if (in.P() == 9) {
            in.L();
            return null;
        }
        // Any other token is read as text. An empty value, or one Integer.parseInt rejects such as
        // "1.5" or "abc", becomes null instead of failing.
        String item = in.N();
        if (item == null)
            throw new NullPointerException();
        if (item.length() == 0)
            return null;
        try {
            return Integer.parseInt(item);
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    @Override
    public void c(y2.b_2 out, Object value) throws IOException {
        Integer it = (Integer) value;
        // Null is handled first, so only real integers reach J.
        if (it == null) {
            out.u();
            return;
        }
        out.J(it);
    }
}
