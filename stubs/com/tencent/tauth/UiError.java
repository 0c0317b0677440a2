// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: why a QQ request failed.
package com.tencent.tauth;

public class UiError {
    public final String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
