// Stand-in for the UCPaaS (yzx) IM SDK (com.yzx.api.ClientType): what kind of account a state query is about.
package com.yzx.api;

public enum ClientType {
    CLIENT
}
