/*
 * Empty interface with no methods, usable only as a type marker.
 */
package com.dc.angry.api.interfaces.platform;

public interface IUnityFunc {
}
