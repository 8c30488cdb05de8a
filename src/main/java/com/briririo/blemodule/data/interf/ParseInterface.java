package com.briririo.blemodule.data.interf;

import androidx.annotation.NonNull;

public interface ParseInterface {
    void parse(@NonNull String data);
}
