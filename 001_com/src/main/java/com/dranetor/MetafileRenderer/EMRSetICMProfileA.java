package com.dranetor.MetafileRenderer;

class EMRSetICMProfileA extends CompoundRecord {
}
