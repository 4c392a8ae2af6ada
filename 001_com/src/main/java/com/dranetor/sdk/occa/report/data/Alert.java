/*
 * Represents a report alert, made of a name, a message, an enabled flag, condition and message
 * formulas, and triggered messages. Each set method routes its assignment through the
 * ControllableMixin as an IChange. XML reading and internalSetTriggeredMessages write fields
 * directly instead. copyTo and clone copy the state, deep-copying the formulas on request, and
 * hasContent compares it. save writes the fields as XML elements, while getTriggeredMessages and
 * doControllerModification reach the alert controller through the mixin's controller interface.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Alert implements IAlert, IXMLSerializable, IControllable
{
  /**
   * Each set method hands its assignment to makeChange as an IChange, so the mixin decides how the
   * field change is applied.
   */
  protected final ControllableMixin mixin = new ControllableMixin(this);

  private String name = null;

  private String message = null;

  /**
   * Filled from XML or by copyTo and returned by parseMessageFormula; no set method routes it
   * through the mixin.
   */
  private Strings triggeredMessages = null;

  private boolean enabled = false;

  private IDataConditionFormula messageFormula = null;

  private IDataConditionFormula conditionFormula = null;

  /**
   * Deep-copies the given alert into this new one through its copyTo, so the values arrive through
   * this object's set methods. A null alert throws NullPointerException.
   */
  public Alert(IAlert alert)
  {
    alert.copyTo(this,true);
  }

  public Alert()
  {

  }

  @Override
  public Object clone(boolean deep)
  {
    // Copies into a fresh Alert, so the clone's fields pass through its own set methods.
    Alert alert = new Alert();
    copyTo(alert,deep);
    return alert;
  }

  @Override
  public void copyTo(Object o,boolean deep)
  {
    // The target must be a non-null Alert; otherwise NullPointerException or ClassCastException is
    // thrown before anything is copied.
    if(o == null)
    {
      throw new NullPointerException();
    }
    if(!(o instanceof Alert))
    {
      throw new ClassCastException();
    }
    Alert alert = (Alert)o;
    alert.setName(this.name);
    alert.setMessage(this.message);
    alert.setEnable(this.enabled);
    // Triggered messages are shared by reference in both deep and shallow copies, and they bypass
    // the mixin.
    alert.internalSetTriggeredMessages(this.triggeredMessages);
    // In a deep copy of a non-null formula, an existing target formula that CloneUtil accepts is
    // overwritten in place; otherwise the target gets a clone. Shallow copies and null formulas
    // pass the same reference, or null, to the setter.
    if(this.conditionFormula != null && deep)
    {
      if(CloneUtil.canCopyTo(this.conditionFormula,alert.getAlertConditionFormula()))
      {
        this.conditionFormula.copyTo(alert.getAlertConditionFormula(),deep);
      }
      else
      {
        alert.setAlertConditionFormula((IDataConditionFormula)this.conditionFormula.clone(deep));
      }
    }
    else
    {
      alert.setAlertConditionFormula(this.conditionFormula);
    }
    if(this.messageFormula != null && deep)
    {
      if(CloneUtil.canCopyTo(this.messageFormula,alert.getAlertMessageFormula()))
      {
        this.messageFormula.copyTo(alert.getAlertMessageFormula(),deep);
      }
      else
      {
        alert.setAlertMessageFormula((IDataConditionFormula)this.messageFormula.clone(deep));
      }
    }
    else
    {
      // When it runs, the setter's change also sets this shared formula's condition formula type
      // to alertMessage.
      alert.setAlertMessageFormula(this.messageFormula);
    }
  }

  @Override
  public Object createMember(String elementName,Attributes rawAttributes,XMLSerializationContext serializationContext,Map parentAttributesMap,boolean isRef[])
  {
    // The object is built from the element's attributes whatever the element's name. Only the
    // three named members are stored, each cast to its field type, and a null result leaves the
    // field unchanged. These fields are set directly, not through the mixin.
    Object object = ClassFactory.createObject(rawAttributes,serializationContext,isRef);
    if(elementName.equals("MessageFormula"))
    {
      if(object != null)
      {
        this.messageFormula = (IDataConditionFormula)object;
      }
    }
    else
    {
      if(elementName.equals("ConditionFormula"))
      {
        if(object != null)
        {
          this.conditionFormula = (IDataConditionFormula)object;
        }
      }
      else
      {
        if(elementName.equals("TriggeredMessages"))
        {
          if(object != null)
          {
            this.triggeredMessages = (Strings)object;
          }
        }
      }
    }
    return object;
  }

  @Override
  public void endElement(String elementName,Map parentAttributesMap)
  {

  }

  @Override
  public IFilter getConditionFilter()
  {
    // Returns a new Filter holding the condition formula's text and syntax, so edits to it do not
    // reach the alert. Throws NullPointerException when no condition formula is set.
    IFilter alertConditionFilter = new Filter();
    alertConditionFilter.setText(conditionFormula.getText());
    alertConditionFilter.setSyntax(conditionFormula.getSyntax());
    return alertConditionFilter;
  }

  @Override
  public IDataConditionFormula getAlertConditionFormula()
  {
    return this.conditionFormula;
  }

  @Override
  public String getMessage()
  {
    return this.message;
  }

  @Override
  public IFormulaField getMessageFormula()
  {
    // Builds a detached FormulaField from the message formula's text, syntax and null treatment; a
    // null message formula throws NullPointerException.
    IFormulaField messageFormula = new FormulaField();
    messageFormula.setText(this.messageFormula.getText());
    messageFormula.setSyntax(this.messageFormula.getSyntax());
    messageFormula.setFormulaNullTreatment(this.messageFormula.getFormulaNullTreatment());
    return messageFormula;
  }

  @Override
  public IDataConditionFormula getAlertMessageFormula()
  {
    return messageFormula;
  }

  @Override
  public String getName()
  {
    return this.name;
  }

  @Override
  public boolean hasContent(Object o)
  {
    // Compares the enabled flag, name, message and both formulas. Triggered messages are not
    // compared, so alerts that differ only there still match. A null or non-IAlert argument gives
    // false.
    if(o == null)
    {
      return false;
    }
    if(!(o instanceof IAlert))
    {
      return false;
    }
    IAlert alert = (IAlert)o;
    if(enabled != alert.isEnable())
    {
      return false;
    }
    if(!CloneUtil.equalStrings(name,alert.getName()))
    {
      return false;
    }
    if(!CloneUtil.equalStrings(message,alert.getMessage()))
    {
      return false;
    }
    if(!CloneUtil.hasContent(getAlertMessageFormula(),alert.getAlertMessageFormula()))
    {
      return false;
    }
    if(!CloneUtil.hasContent(getAlertConditionFormula(),alert.getAlertConditionFormula()))
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean isEnable()
  {
    return enabled;
  }

  @Override
  public String[] parseMessageFormula()
  {
    // Returns null, not an empty array, when no triggered messages are held.
    String[] triggeredMessageList = null;
    if(triggeredMessages != null)
    {
      triggeredMessageList = triggeredMessages.toStringArray();
    }
    return triggeredMessageList;
  }

  @Override
  public void readElement(String elementName,String str,Attributes rawAttributes,Map parentAttributesMap)
  {
    // Element text is stored directly, skipping the mixin; names other than Name, Message and
    // Enable are ignored here.
    if(elementName.equals("Name"))
    {
      this.name = str;
    }
    else if(elementName.equals("Message"))
    {
      message = str;
    }
    else if(elementName.equals("Enable"))
    {
      enabled = XMLConverter.getBooleanValue(str);
    }
  }

  @Override
  public void save(XMLWriter writer,XMLSerializationContext serializationContext) throws IOException
  {
    // The header records the XML form of the runtime class name, so a subclass writes its own
    // class.
    String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
    writer.writeStartElement("PriteRio.Alert",XMLSerializationHelper.getHeaderAttributes(className));
    saveContents(writer,serializationContext);
    writer.writeEndElement("PriteRio.Alert");
  }

  @Override
  public void save(XMLWriter writer,String elementName,XMLSerializationContext serializationContext) throws IOException
  {
    // Writes the same contents as the other save method, but under the element name the caller
    // supplies.
    writer.writeStartObjectElement(elementName,"2",this,serializationContext);
    saveContents(writer,serializationContext);
    writer.writeEndElement(elementName);
  }

  @Override
  public void saveContents(XMLWriter writer,XMLSerializationContext serializationContext) throws IOException
  {
    // These element names match the ones readElement and createMember look for.
    writer.writeTextElement("Name",this.name,null);
    writer.writeTextElement("Message",this.message,null);
    writer.writeBooleanElement("Enable",this.enabled,null);
    writer.writeObjectElement((IXMLSerializable)messageFormula,"MessageFormula",serializationContext);
    writer.writeObjectElement((IXMLSerializable)conditionFormula,"ConditionFormula",serializationContext);
    writer.writeObjectElement(triggeredMessages,"TriggeredMessages",serializationContext);
  }

  @Override
  public void setAlertConditionFormula(final IDataConditionFormula conditionFormula)
  {
    mixin.makeChange(new IChange() {

      @Override
      public void run()
      {
        Alert.this.conditionFormula = conditionFormula;
      }
      });
  }

  @Override
  public void setEnable(final boolean enabled)
  {
    mixin.makeChange(new IChange() {

      @Override
      public void run()
      {
        Alert.this.enabled = enabled;
      }
    });
  }

  @Override
  public void setMessage(final String message)
  {
    mixin.makeChange(new IChange() {

    @Override
    public void run()
    {
      Alert.this.message = message;
    }
  });
  }

  @Override
  public void setAlertMessageFormula(final IDataConditionFormula messageFormula)
  {
    mixin.makeChange(new IChange() {

    @Override
    public void run()
    {
      Alert.this.messageFormula = messageFormula;
      // Tags the formula as an alert message. A null argument clears the formula.
      if(messageFormula != null)
      {
        Alert.this.messageFormula.setConditionFormulaType(AlertConditionFormulaType.alertMessage);
      }
    }
  });
  }

  @Override
  public void setName(final String name)
  {
    mixin.makeChange(new IChange() {

    @Override
    public void run()
    {
      Alert.this.name = name;
    }
  });
  }

  @Override
  public void startElement(String elementName,Map parentAttributesMap,Attributes rawAttributes)
  {

  }

  @Override
  public Strings getTriggeredMessages(int traceRecord) throws ReportSDKException
  {
    // Returns null when no controller interface is attached. Otherwise it asks the alert
    // controller for this alert's messages at the given trace record, and exceptions from the
    // controller propagate.
    Strings triggeredMessages = null;
    if(mixin.getControllerInterface() != null)
    {
      triggeredMessages = ((IEROMControllerInterface)mixin.getControllerInterface()).
                           getAlertController().getTriggeredMessages(this,traceRecord);
    }
    return triggeredMessages;
  }

  /**
   * Assigns without the mixin; copyTo uses it to share the source's triggered messages.
   */
  public void internalSetTriggeredMessages(Strings triggeredMessages)
  {
    this.triggeredMessages = triggeredMessages;
  }

  @Override
  public ControllableMixin getControllableMixin()
  {
    return mixin;
  }

  @Override
  public void doControllerModification(Object o) throws ReportSDKException
  {
    // The argument must be an IAlert and a controller interface must be attached. The controller
    // receives this alert together with its replacement.
    IAlert newAlert = (IAlert)o;
    ((IEROMControllerInterface)mixin.getControllerInterface()).getAlertController().modify(this,newAlert);
  }

  @Override
  public boolean isDirectlyControllable()
  {
    return true;
  }

  @Override
  public void enumerateMembers(IMemberVisitor memberVisitor)
  {
    // Only the two formulas are visited; triggered messages and the plain fields are not, and null
    // formulas are passed as they are.
    memberVisitor.visit(this.conditionFormula,true);
    memberVisitor.visit(this.messageFormula,true);
  }
}
