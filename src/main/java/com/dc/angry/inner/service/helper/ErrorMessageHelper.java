/*
 * Loads error-message tables for each language from properties files in the app's "lang" asset
 * folder and maps error codes to message text. onStart records the asset file names as the
 * supported languages and then loads the engine language. load replaces the shared messages map
 * only after a file parses, and getMessage reads that map, falling back to the code itself.
 */
package com.dc.angry.inner.service.helper;

import android.text.TextUtils;

import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.common.Utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@ServiceProvider(IErrorMsgHelper.class)
public class ErrorMessageHelper implements IErrorMsgHelper {

    @FindService
    IPackageInnerService packageService;

    /**
     * Replaced as a whole by each successful load; it stays empty until the first one.
     */
    private Map<String, String> messages = new HashMap<>();
    /**
     * Holds asset file names, so load(l) opens "lang/" + l directly, and a language counts as
     * supported only when a file of exactly that name exists.
     */
    private List<String> languages = new ArrayList<>();
    private String currentLanguage;

    void onStart() {
        try {
            // If listing fails, languages stays empty and every later load returns without reading
            // anything.
            String[] langList = Utils.getApp().getAssets().list("lang");
            languages.addAll(Arrays.asList(langList));
        } catch (IOException e) {
            e.printStackTrace();
        }

        String startLanguage = packageService.getEngineLanguage();
        // When the engine language is empty or has no file, messages stays empty and getMessage
        // returns each code unchanged.
        load(startLanguage);
    }

    @Override
    public void load(String languageStr) {
        if (TextUtils.isEmpty(languageStr)) {
            return;
        }

        // 语言相同,无需加载
        if (languageStr.equals(currentLanguage) && messages.size() > 0) {
            return;
        }

        // 不支持此语言
        if (!languages.contains(languageStr)) {
            return;
        }

        // Properties is read through a UTF-8 reader because the default byte-stream load would
        // decode as ISO-8859-1; the reader, and so the asset stream, is closed when the try ends.
        try (InputStreamReader fr = new InputStreamReader(
                Utils.getApp().getAssets().open("lang/" + languageStr), "UTF-8")) {

            Properties properties = new Properties();
            properties.load(fr);
            // Clearing happens only after properties.load has succeeded, so a read or parse
            // failure keeps the previous table and currentLanguage.
            messages.clear();
            for (String key : properties.stringPropertyNames()) {
                messages.put(key, properties.getProperty(key));
            }
            currentLanguage = languageStr;

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getMessage(String errorCode) {
        if (TextUtils.isEmpty(errorCode)) {
            return "";
        }

        String message = messages.get(errorCode);
        if (message == null) {
            // An unknown code comes back as-is; for example, "E100" with no entry returns "E100".
            return errorCode;
        }

        return message;

    }


}
