/*
 * Declares fetching a social login's uid and token as a task, the value type that carries them,
 * and the exception factory for social errors and cancellations. SocialExFactory works like the
 * package factory: every create overload ends in the three-argument one, which looks up the
 * message by the constant's name and attaches the constant's code.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

public interface ISocialService {


    ITask<UidAndToken> getUidAndToken();

    class UidAndToken {
        public final String uid;
        public final String token;
        public final String extra;
        public final String platform;
        /**
         * Neither final nor set by either constructor, so it stays 1 unless a caller assigns it.
         */
        public int userType = 1;

        /**
         * Uses an empty string for extra.
         */
        public UidAndToken(String platform, String uid, String token) {
            this(platform, uid, token, "");
        }

        public UidAndToken(String platform, String uid, String token, String extra) {
            this.uid = uid;
            this.token = token;
            this.extra = extra;
            this.platform = platform;
        }
    }

    enum SocialExFactory implements IExFactory<SocialEx> {

        SOCIAL_ERROR(105001),
        SOCIAL_CANCEL(105002)
        ;

        private int code;

        SocialExFactory(int code) {
            this.code = code;
        }

        @Override
        public SocialEx create(Throwable e, Integer extraCode, String extraInfo) {

            String msg = ServiceFinderProxy.getMsgHelper().getMessage(SocialExFactory.this.name());

            return new SocialEx(msg, code, e, extraCode, extraInfo);
        }

        @Override
        public SocialEx create(Throwable e) {
            return create(e, null, null);
        }

        @Override
        public SocialEx create() {
            return create((Throwable) null);
        }

        /**
         * Sets only the extra code; the cause and extra info stay null.
         */
        public SocialEx create(Integer extraCode) {
            return create(null, extraCode, null);
        }
    }

    class SocialEx extends DcEx {
        private SocialEx(String msg, int code, Throwable e, Integer extraCode, String extraInfo) {
            super(msg, code, e, extraCode, extraInfo);
        }
    }
}
