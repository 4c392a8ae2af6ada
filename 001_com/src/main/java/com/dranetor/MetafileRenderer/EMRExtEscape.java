package com.dranetor.MetafileRenderer;

class EMRExtEscape extends CompoundRecord
{
}
