/*
 * A paragraph piece of literal text with an int character spacing.
 */
package com.jalrolor.sdk.occa.report.definition;

public interface IParagraphTextElement extends IParagraphElement
{
	int getCharacterSpacing();

	String getText();

	void setCharacterSpacing(int p0);

	void setText(String p0);

}
