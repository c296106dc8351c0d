/*
 * Engine-callable service lookup whose result type follows the key argument.
 */
package com.dc.angry.cross.preset;

import com.dc.angry.cross.ano.ReturnReference;

public interface INativePreset {

    @ReturnReference("{export=$1}")
    Object findService(String key, String serviceFactoryId);
}
