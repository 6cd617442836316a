package com.appsee;

public final class R {}
