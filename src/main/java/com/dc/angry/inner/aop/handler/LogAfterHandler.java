/*
 * Logs a message after an intercepted call, built from the Aop annotation's extra text.
 * handleFormat finds each {name(args)} placeholder and splits it with getMethodNameAndParamsStr.
 * It then replaces the placeholder with the output of the format function of that name. The
 * functions resolve each argument through contextGetters against the InvokeContext, where p0 to p6
 * are parameters, ret is the return value and self is the target object. handleBefore does nothing
 * and returns false.
 */
package com.dc.angry.inner.aop.handler;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogAfterHandler implements IInvokeHandler {

    /**
     * Only parameters 0 through 6 are reachable. A key whose index is beyond the call's parameter
     * count throws ArrayIndexOutOfBoundsException when read.
     */
    private static Map<String, Func1<Object, InvokeContext>> contextGetters = new HashMap<>();

    static {

        contextGetters.put("p0", context -> context.params[0]);
        contextGetters.put("p1", context -> context.params[1]);
        contextGetters.put("p2", context -> context.params[2]);
        contextGetters.put("p3", context -> context.params[3]);
        contextGetters.put("p4", context -> context.params[4]);
        contextGetters.put("p5", context -> context.params[5]);
        contextGetters.put("p6", context -> context.params[6]);

        contextGetters.put("ret", context -> context.returnValue);

        contextGetters.put("self", context -> context.object);
    }

    @Override
    public boolean handleBefore(Aop aop, InvokeContext invokeContext) {
        return false;
    }

    private static Map<String, Func2<String, String[], InvokeContext>> formatFunctions = new HashMap<>();

    static {
        // Only the first argument is used. An unknown key makes get return null, so the call
        // throws NullPointerException.
        formatFunctions.put("toJson", (args, context) -> JSON.toJSONString(contextGetters.get(args[0]).call(context)));
        formatFunctions.put("toString", (args, context) -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < args.length; i++) {
                if (i != 0) {
                    sb.append(",");
                }
                // Unknown names print "!!!" instead of failing. For example, p0="a" and args [p0,
                // x] give "a,!!!".
                if (contextGetters.containsKey(args[i])) {
                    sb.append(contextGetters.get(args[i]).call(context));
                } else {
                    sb.append("!!!");
                }
            }
            return sb.toString();
        });
    }

    // Splits "name(arg1, arg2)" into the name and its trimmed arguments.
    private static Tuple2<String, List<String>> getMethodNameAndParamsStr(String format) {
        // The argument class holds word characters, '|' and ','. So "p0,p1" matches, but a space
        // after a comma stops the match and leads to the exception.
        Pattern pattern = Pattern.compile("(\\w+)\\s*[(]\\s*([\\w|[,]]+)\\s*[)]");
        Matcher matcher = pattern.matcher(format);
        // This pattern always has two groups, so in practice the exception depends on whether find
        // succeeds.
        if (!matcher.find() || matcher.groupCount() != 2) {
            throw new RuntimeException("!!!!!!!!!!!!!!!");
        }
        String name = matcher.group(1);
        String paramsStr = matcher.group(2);
        List<String> params = new ArrayList<>();
        String[] parts = paramsStr.split(",");
        for (String part : parts) {
            params.add(part.trim());
        }
        return new Tuple2<>(name, params);
    }

    private static String handleFormat(String format, InvokeContext invokeContext) {
        // A placeholder is found only if its content is word characters, '|', parentheses and
        // whitespace. For example, "{toJson(ret)}" matches.
        Pattern pattern = Pattern.compile("\\{([\\w|(|)|\\s]+)\\}");
        Matcher matcher = pattern.matcher(format);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String subFormat = matcher.group();
            subFormat = subFormat.replaceAll("%", "");
            // The braces are still present, but find locates "toJson(ret)" inside them.
            Tuple2<String, List<String>> content = getMethodNameAndParamsStr(subFormat);
            // A placeholder with an unknown function name is not replaced. It is copied literally
            // by the next appendReplacement or appendTail.
            if (formatFunctions.containsKey(content.item1)) {
                String replacement = formatFunctions.get(content.item1).call(content.item2.toArray(new String[0]), invokeContext);
                // quoteReplacement keeps '$' and '\' in logged values from being read as group
                // references.
                matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
            }
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Prepends a to b. For example, a=x and b=[1,2] give [x,1,2]. b must be non-null.
     */
    private static Object[] mergedObjectArray(Object a, Object[] b) {
        Object[] array = new Object[b.length + 1];
        array[0] = a;
        System.arraycopy(b, 0, array, 1, b.length);
        return array;
    }

    @Override
    public void handleAfter(Aop aop, InvokeContext invokeContext) {
        String extra = aop.extra();
        // An empty extra disables logging for this call.
        if (!"".equals(extra)) {
            // For example, extra "got {toJson(ret)}" with a return value of 5 logs
            // "[AFTER_INVOKE]\t\tgot 5".
            String format = handleFormat(aop.extra(), invokeContext);
            Agl.d("[AFTER_INVOKE]\t\t" + format);
        }
    }
}
