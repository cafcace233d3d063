package com.ralvivan.support.libplatformdiscern;

public final class R {
    private R() {
    }
}
