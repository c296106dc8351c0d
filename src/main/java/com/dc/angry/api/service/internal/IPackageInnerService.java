/*
 * Declares package initialisation, GDPR and engine-language queries, and the exception factory for
 * package failures. Each PackageExFactory constant holds its numeric code. The no-argument and
 * cause-only create overloads chain down to the three-argument one. That one fetches a message
 * keyed by the constant's name and builds a PackageEx from it, the code, the cause and the
 * optional extras.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;

public interface IPackageInnerService {
    boolean isInitialized();

    Boolean isGDPREnabled();

    String getEngineLanguage();

    enum PackageExFactory implements IExFactory<PackageEx> {

        PACKAGE_INIT_FAILED(106001);

        private int code;

        PackageExFactory(int code) {
            this.code = code;
        }

        @Override
        public PackageEx create(Throwable e, Integer extraCode, String extraInfo) {

            String msg = ServiceFinderProxy.getMsgHelper().getMessage(PackageExFactory.this.name());

            return new PackageEx(msg, code, e, extraCode, extraInfo);
        }

        @Override
        public PackageEx create(Throwable e) {
            return create(e, null, null);
        }

        @Override
        public PackageEx create() {
            return create((Throwable) null);
        }
    }

    class PackageEx extends DcEx {

        /**
         * Private, so outside this interface PackageEx values can only come from the factory.
         */
        private PackageEx(String msg, int code, Throwable e, Integer extraCode, String extraInfo) {
            super(msg, code, e, extraCode, extraInfo);
        }
    }
}
