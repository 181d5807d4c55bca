package com.rendabex;

public final class R
{
    private R()
    {
    }
}
