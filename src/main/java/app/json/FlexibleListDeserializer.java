package app.json;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.range.e_2;

import q2.o_2;
import q2.p;
import q2.q_2;
import q2.s_2;
import q2.u_2;

import app.download.n_2;

/**
 * 更灵活的列表解析器。
 * 数组中的字符串与数字收集为字符串列表，空白字符串被忽略；
 * 单个字符串或数字包装为单元素列表，其余情况返回默认值。
 */
public final class FlexibleListDeserializer implements p {
    @Override
    public Object a(q_2 json, Type typeOfT, u4.a_2 context) {
        if (json instanceof s_2) {
            return v5.p.a;
        } else if (json instanceof o_2) {
            o_2 jarr = (o_2) json;
            List<String> ret = new ArrayList<>();
            // Nulls, booleans, objects and nested arrays are dropped. Numbers are kept in their
            // string form, so [null, "a", true, {}] gives ["a"].
            for (Object it : jarr.a) {
                String item = null;
                q_2 jel = (q_2) it;
                if (jel instanceof s_2)
                    continue;
                if (jel instanceof u_2) {
                    u_2 prim = jel.a();
                    if (prim.a instanceof String) {
                        item = prim.e();
                        if (e_2.k0(item))
                            item = null;
                    } else if (prim.a instanceof Number) {
                        item = prim.e();
                    }
                }
                if (item != null)
                    ret.add(item);
            }
            // An array with nothing usable gives an empty list, not v5.p.a.
            return ret;
        } else if (json instanceof u_2) {
            u_2 prim = json.a();
            if (prim.a instanceof String) {
                String item = prim.e();
                if (e_2.k0(item))
                    item = null;
                if (item != null)
                    return n_2.j(item);
            } else if (!(prim.a instanceof Boolean) &&
                    prim.a instanceof Number) {
                // A single number becomes a one-element list of its string form.
                return n_2.j(prim.e());
            }
        }
        // Objects, booleans and rejected strings all end up here.
        return v5.p.a;
    }
}
