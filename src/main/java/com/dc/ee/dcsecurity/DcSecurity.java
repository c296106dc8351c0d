/*
 * Java handle for a native encryption object in the "dcsec" library. The constructor creates the
 * native object and keeps its address in nativeObj, each instance method passes that address to a
 * static native function, and finalize frees it. The operations read the local public key, store
 * the remote one, and encrypt or decrypt content, with algorithm details passed as arrays.
 */
package com.dc.ee.dcsecurity;

public class DcSecurity {
    /**
     * 构造函数，初始化加解密jni层对象
     * */
    public DcSecurity(){
        nativeObj = newDcSecurity();
    }
    /**
     * finalize方法，在释放之前，调用jni层删除对象
     * */
    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector finalizes the object, so native memory is released
        // at an unpredictable time; zeroing the handle afterwards marks it as freed.
        deleteDcSecurity(nativeObj);
        nativeObj = 0;
        super.finalize();
    }

    /**
     * 调用jni层获取加解密算法的版本号
     * */
    public static native String getVersion();
    /**
     * 调用jni层获取本人的公钥
     * @param alg 需要使用的加解密算法
     * @return 本地公钥
     * */
    public String getSelfPublicKey(String[] alg) {
        return getSelfPublicKey(nativeObj,alg);
    }

    /**
     * 存入远端公钥
     * @return 存入公钥的结果
     * @param strKey 远端公钥
     * */
    public String putRemotePublicKey(String strKey) {
        return putRemotePublicKey(nativeObj, strKey);
    }

    /**
     * 加密报文
     * @return 加密结果
     * @param algId 需要使用的加密算法
     * @param content 需要加密的内容
     * */
    public String encrypt(byte[][] algId, byte[] content) {
        return encrypt(nativeObj, algId, content);
    }

    /**
     * 解密报文
     * @return 解密结果
     * @param algId 要解密算法详情
     * @param content 要解密内容
     * */
    public String decrypt(byte[][] algId, byte[] content) {
        return decrypt(nativeObj, algId, content);
    }


    private static native long newDcSecurity();
    private static native String getSelfPublicKey(long pObj, String[] alg);
    private static native String putRemotePublicKey(long pObj, String strKey);
    private static native String encrypt(long pObj, byte[][] algId, byte[] content);
    private static native String decrypt(long pObj, byte[][] algId, byte[] content);
    private static native void deleteDcSecurity(long pObj);

    /**
     * This initializer runs before the constructor body, which then replaces 0 with the native
     * address.
     */
    private long nativeObj = 0;

    static {
        // Loads the library when the class is initialized, before any native method can be called;
        // if it is missing, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("dcsec");
    }
}
