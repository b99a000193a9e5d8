package app.json;

import h6.i;

import java.lang.reflect.Type;

import app.range.m_2;

import q2.p;
import q2.q_2;
import q2.s_2;
import q2.u_2;

/**
 * 宽松的 Boolean 解析器。
 * 布尔值原样返回，数字非 0 为 true，字符串为 "1" 或 "true" 时为 true，其余一律为 false。
 * 输入规则比较宽松，输出一律规范化。
 */
public final class LenientBooleanDeserializer implements p {
    @Override
    public Object a(q_2 json, Type typeOfT, u4.a_2 context) {
        // JSON null gives false, never null, so the target always gets a value.
        if (json instanceof s_2) {
            return false;
        } else if (json instanceof u_2) {
            u_2 prim = json.a();
            if (prim.a instanceof Boolean) {
                return prim.c();
            } else if (prim.a instanceof Number) {
                // intValue truncates, so 0.5 reads as false and 2 reads as true.
                return prim.d().intValue() != 0;
            } else if (prim.a instanceof String) {
                return i.a(prim.e(), "1") ||
                        m_2.Y(prim.e(), "true");
            }
        }
        return false;
    }
}
