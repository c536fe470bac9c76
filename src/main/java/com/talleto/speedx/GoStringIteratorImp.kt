/*
 * Adapts a Kotlin iterator to the core's GoStrIterator by passing both calls through, so next past
 * the end throws as the wrapped iterator does.
 */
package com.talleto.speedx

import com.talleto.speedx.core.speedcore.GoStrIterator

/**
 * Hands a Kotlin iterator of strings to the core.
 */
class GoStringIteratorImp(private val iterator: Iterator<String>) : GoStrIterator {
    override fun hasNext(): Boolean {
        return iterator.hasNext()
    }

    override fun next(): String {
        return iterator.next()
    }
}
