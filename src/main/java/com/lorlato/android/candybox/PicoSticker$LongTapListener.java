package com.lorlato.android.candybox;
