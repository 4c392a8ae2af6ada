package com.dranetor.MetafileRenderer;

class EMRSetDIBitsToDevice extends EMFRecord
{
}
