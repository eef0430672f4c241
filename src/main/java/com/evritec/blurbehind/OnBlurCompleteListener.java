package com.evritec.blurbehind;

public interface OnBlurCompleteListener {
    public void onBlurComplete();
}
