package com.evritec.blurhind;

public interface OnBlurCompleteListener {
    public void onBlurComplete();
}
