/*
 * Declares an HTML render result: markup, a version number, and strings named for submit, cancel,
 * update and reset methods, each readable and settable.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingHTMLRenderResult extends IPromptingRenderResult {
   int getVersion();
   void setVersion(int version);

   String getHTML();
   void setHTML(String html);

   String getSubmitMethod();
   void setSubmitMethod(String submitMethod);

   String getCancelMethod();
   void setCancelMethod(String cancelMethod);

   String getUpdateMethod();
   void setUpdateMethod(String updateMethod);

   String getResetMethod();
   void setResetMethod(String resetMethod);
}
