// Stand-in for the AppsFlyer SDK's internal class com.appsflyer.q: only its nested callback
// interface e, which src/main/java/com/appsflyer/AppsFlyerLib$3.java implements (the names are
// the SDK's own obfuscated ones).
package com.appsflyer;

import java.util.Map;

final class q {

    private q() {
    }

    interface e {
        void ॱ(Map<String, String> map);

        void ˋ(String str);
    }
}
