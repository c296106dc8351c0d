/*
 * A fixed-size array of ProviderBean with one cursor shared by add and get; reset rewinds the
 * cursor so the stored beans can be read back in order.
 */
package com.dc.angry.inner.cdn.bean

class ProviderNode(size:Int) {
    private var index = 0;
    private var list = Array(size) {ProviderBean().apply {
        authTime = -1
    }}
    fun add(bean: ProviderBean) {
        list[index++] = bean
    }
    fun hasNext():Boolean{
        return index < list.size
    }
    fun isTail():Boolean{
        return index == list.size
    }
    fun get():ProviderBean {
        return list[index++]
    }

    fun reset() {
        index = 0
    }
}
