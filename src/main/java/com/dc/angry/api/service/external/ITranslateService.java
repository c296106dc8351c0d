/*
 * Declares the TranslateService engine API. translate takes the text, a target language, a cache
 * flag and an app name, and returns an ITask of the result string. Failures have two forms.
 * TranslateExFactory builds DcEx-based TranslateEx values with code 109001 and a message looked up
 * by name. TranslateException is a plain RuntimeException holding its own info and code for the
 * IBusinessException contract.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IBusinessException;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

/**
 * 翻译
 */
@EngineApi(nameUsing = "TranslateService")
public interface ITranslateService {
    /**
     * @param value 待翻译的内容
     * @param oneOfLanguageList 目标语言
     * @param translateCache 是否使用缓存
     */
    ITask<String> translate(String value, String oneOfLanguageList, boolean translateCache, String appName);

    enum TranslateExFactory implements IExFactory<TranslateEx> {
        /**
         * 翻译错误
         */
        TRANSLATE_ERROR(109001);

        private int code;

        TranslateExFactory(int code) {
            this.code = code;
        }

        @Override
        public TranslateEx create(Throwable throwable, Integer subCode, String extra) {
            // The message key is the constant's name, so TRANSLATE_ERROR looks up
            // "TRANSLATE_ERROR".
            return new TranslateEx(ServiceFinderProxy.getMsgHelper().getMessage(this.name()), code, throwable, subCode, extra);
        }

        @Override
        public TranslateEx create(Throwable throwable) {
            return create(throwable, null, null);
        }

        /**
         * Sub-code-only form; having it beside create(Throwable) makes a bare create(null)
         * ambiguous.
         */
        public TranslateEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        @Override
        public TranslateEx create() {
            // The cast selects the cause-only overload out of the two one-argument forms.
            return create((Throwable) null);
        }
    }

    /**
     * Keeps info and code in its own fields and leaves RuntimeException's message and cause unset,
     * so details are read through getInfo and getCode.
     */
    class TranslateException extends RuntimeException implements IBusinessException {
        private String info;
        private Integer code;

        public TranslateException(String info, Integer code) {
            this.info = info;
            this.code = code;
        }

        @Override
        public String getInfo() {
            return info;
        }

        @Override
        public Integer getCode() {
            return code;
        }
    }

    class TranslateEx extends DcEx {
        private TranslateEx(String info, int code, Throwable throwable, Integer subCode, String extra) {
            super(info, code, throwable, subCode, extra);
        }
    }
}
