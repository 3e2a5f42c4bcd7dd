package org.tc.android.roteon.entity;

parcelable Friend;
