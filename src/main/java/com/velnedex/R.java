package com.velnedex;

public final class R
{
    private R()
    {
    }
}
