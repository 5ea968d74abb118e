package com.lorvonix.whjkdatareceive.network;

import i.d0.d;

import k.h0;

import m.z.f;
import m.z.w;

public interface DataReceiveApi {
    @f("/download/versionDataReceive.txt")
    Object getVersionInfo(d<? super h0> continuation);

    @f("/download/DataReceive.zip")
    @w
    Object downloadDataReceiveZip(d<? super h0> continuation);
}
