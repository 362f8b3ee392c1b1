/* Stand-in for the WeChat SDK's request base class (a billing SDK that no registry serves). */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; the SDK's base request also carries a transaction and checks its arguments.
 */
public abstract class BaseReq {
}
