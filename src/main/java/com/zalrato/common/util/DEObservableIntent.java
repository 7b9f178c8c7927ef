package com.zalrato.common.util;

import android.content.Intent;

import java.util.Observable;

/**
 * Shared observable that hands each intent set on it to its observers, as update's data.
 */
public class DEObservableIntent extends Observable {

    private static final DEObservableIntent instance = new DEObservableIntent();

    public static DEObservableIntent getInstance() {
        return instance;
    }

    public void setIntent(Intent intent) {
        setChanged();
        notifyObservers(intent);
    }
}
