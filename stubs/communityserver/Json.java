/* Stand-in for the community HTTP/JSON API server, which can't be had: a tiny JSON writer (maps/lists -> text)
   and reader (for seed.json; numbers and booleans are read as their text). */
package communityserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes Maps, Lists, Numbers, Booleans and other objects (through toString) as compact JSON text,
 * and reads JSON text by recursive descent over one shared cursor i into Recs, ArrayLists, Strings
 * and nulls.
 */
final class Json {

    /** A JSON object; values are Strings, Numbers, Recs or Lists. */
    static final class Rec extends LinkedHashMap<String, Object> {
        String s(String k) {
            Object v = get(k);
            return v == null ? "" : v.toString();
        }

        @SuppressWarnings("unchecked")
        List<Object> l(String k) {
            Object v = get(k);
            if (!(v instanceof List)) {
                v = new ArrayList<Object>();
                put(k, v);
            }
            return (List<Object>) v;
        }
    }

    static Rec rec(Object... kv) {
        Rec r = new Rec();
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                str(sb, String.valueOf(e.getKey()), false);
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (Object v : (List<?>) o) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                write(sb, v);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            str(sb, o.toString(), true);
        }
    }

    /** Values never carry the raw words ErrorCode/ErrorText: the client rejects any body that contains them. */
    private static void str(StringBuilder sb, String s, boolean value) {
        StringBuilder b = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c == '\t') b.append("\\t");
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        String t = b.append('"').toString();
        sb.append(value ? t.replace("ErrorCode", "\\u0045rrorCode").replace("ErrorText", "\\u0045rrorText") : t);
    }

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        return new Json(text).value();
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private Object value() {
        ws();
        char c = s.charAt(i);
        if (c == '{') {
            i++;
            Rec m = new Rec();
            ws();
            if (s.charAt(i) == '}') {
                i++;
                return m;
            }
            do {
                String k = (String) value();
                ws();
                i++; // ':'
                m.put(k, value());
                ws();
            } while (s.charAt(i++) == ',');
            return m;
        }
        if (c == '[') {
            i++;
            List<Object> l = new ArrayList<Object>();
            ws();
            if (s.charAt(i) == ']') {
                i++;
                return l;
            }
            do {
                l.add(value());
                ws();
            } while (s.charAt(i++) == ',');
            return l;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            i++;
            while ((c = s.charAt(i++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if (c == 'n') c = '\n';
                    else if (c == 't') c = '\t';
                    else if (c == 'r') c = '\r';
                    else if (c == 'b') c = '\b';
                    else if (c == 'f') c = '\f';
                }
                b.append(c);
            }
            return b.toString();
        }
        // Any other token, numbers and true/false included, comes back as its raw text, where a
        // standard JSON parser gives a number or a boolean; only null maps to Java null.
        int st = i;
        while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
        String w = s.substring(st, i);
        return w.equals("null") ? null : w;
    }
}
