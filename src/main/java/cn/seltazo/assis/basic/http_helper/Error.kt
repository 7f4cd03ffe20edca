/*
 * Concrete HttpError whose code is -1 when only a message is given.
 */
package cn.seltazo.assis.basic.http_helper

class Error(
    mCode: Int = -1,
    msg: String,
) : HttpError(mCode, msg)
