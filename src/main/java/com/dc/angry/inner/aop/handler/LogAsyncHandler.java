/*
 * Logs the outcome of an intercepted call that returns an ITask. handleAfter replaces the call's
 * return value with a wrapped task. The wrapped task logs a formatted message when the original
 * succeeds or fails, then passes the value or error on. Placeholders like {toJson(obj)} in the
 * annotation's extra are resolved by handleFormat against a map holding the result or error, the
 * return value and the parameters. toJson is the only format function.
 */
package com.dc.angry.inner.aop.handler;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogAsyncHandler implements IInvokeHandler {

    /**
     * Functions receive the placeholder arguments as keys into the map built for each placeholder
     * in handleFormat.
     */
    private static Map<String, Func2<String, String[], Map<String, Object>>> formatFunctions = new HashMap<>();

    static {
        formatFunctions.put("toJson", (args, map) -> JSON.toJSONString(map.get(args[0])));
    }

    @Override
    public boolean handleBefore(Aop aop, InvokeContext invokeContext) {
        return false;
    }

    // Splits "name(arg1, arg2)" into the name and its trimmed arguments.
    private Tuple2<String, List<String>> getMethodNameAndParamsStr(String format) {
        Pattern pattern = Pattern.compile("(\\w+)\\s*[(]\\s*([\\w|[,]]+)\\s*[)]");
        Matcher matcher = pattern.matcher(format);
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

    private String handleFormat(String format, InvokeContext invokeContext, Object object) {
        Pattern pattern = Pattern.compile("\\{([\\w|(|)|\\s]+)\\}");
        Matcher matcher = pattern.matcher(format);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String subFormat = matcher.group();
            // Braces become spaces and are trimmed away, so "{toJson(obj)}" becomes "toJson(obj)".
            subFormat = subFormat.replace('{', ' ')
                    .replace('}', ' ')
                    .trim();
            Tuple2<String, List<String>> content = getMethodNameAndParamsStr(subFormat);
            // Unknown function names are skipped, which leaves the placeholder text in the output
            // unchanged.
            if (!formatFunctions.containsKey(content.item1)) {
                continue;
            }
            // "obj" is the result or error, "0" the return value, "1".."n" the call's parameters
            String replacement = formatFunctions.get(content.item1).call(content.item2.toArray(new String[0]), new HashMap<String, Object>() {{
                put("obj", object);
                Object[] params = invokeContext.params;
                // Parameters are shifted by one. With params [a, b], "1" maps to a and "2" to b.
                put("0", invokeContext.returnValue);
                for (int i = 0; i < params.length; i++) {
                    put(String.valueOf(i + 1), params[i]);
                }
            }});
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    @Override
    public void handleAfter(Aop aop, InvokeContext invokeContext) {
        // The cast requires the intercepted method to return an ITask. Any other return value
        // fails here with ClassCastException.
        invokeContext.returnValue = Tasker.from((ITask<Object>) invokeContext.returnValue).map(obj -> {
            Agl.e("onSuccess " + handleFormat(aop.extra(), invokeContext, obj));
            return obj;
        }).doOnError(e -> {
            Agl.e("onError " + handleFormat(aop.extra(), invokeContext, e));
            Log.e("[LogAsync]", e.toString());
            // The error is emitted again, so callers still see the failure after it is logged.
            return Tasker.<Object>error(e);
        }).toTask();
    }

}
