package org.tc.android.roteon.service;

parcelable MSGData;
