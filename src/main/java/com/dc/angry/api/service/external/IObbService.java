/*
 * Contract for downloading OBB files, with an int state callback and a progress callback taking
 * two long values, and for checking whether a file of a given int type exists.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;

@EngineApi(nameUsing = "ObbService")
public interface IObbService {
    void downloadObb(Action1<Integer> onState, Action2<Long, Long> onProgress);

    boolean isObbExist(int type);

    /**
     * The STATE constants are ints, like the Integer that onState receives; the TYPE constants
     * below are ints, like isObbExist's argument.
     */
    int STATE_DOWNLOAD_SUCCESS = 0;
    int STATE_DOWNLOAD_NONEED = 1;
    int STATE_DOWNLOAD_ERROR = 2;

    int TYPE_MAIN = 0;
    int TYPE_PATCH = 1;
    int TYPE_BOTH = 2;
}
