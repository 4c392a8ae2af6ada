package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.CheckFormulaRequest;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.ResultCode;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.data.CustomFunctions;
import com.jalrolor.sdk.occa.report.data.FormulaSyntax;
import com.jalrolor.sdk.occa.report.data.ICustomFunction;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.sdk.occa.report.lib.Strings;

import java.util.EventObject;

public class CustomFunctionController extends ControllerBase
{
    private CustomFunctions customFunctions = null; 
    private DataDefController dataDefController = null;
    
    /**
     * The DataDefController is kept for formula checks and for refreshing the formula field
     * dependees after a modify.
     */
    CustomFunctionController(DataDefController dataDefC)
    {
        super();
        dataDefController = dataDefC;
    }
    
    /*
     * Dispatches the event to the registered custom function listeners.
     * 
     * @see ControllerBase#fireEvent(MappingEventType,
     *      java.util.EventObject)
     */
    @Override
    void fireEvent(MappingEventType type, EventObject event)
        throws ReportSDKException
    {
        // Only CustomFunctionEvent is dispatched here. Any other event type is rejected
        // before a listener is called.
        if (!(event instanceof CustomFunctionEvent))
        {
            throw new IllegalArgumentException();
        }
        
        CustomFunctionEvent customEvent = 
            (CustomFunctionEvent) event;
        
        // getListeners() is read again on every pass, and listeners of other types are skipped.
        // Each event type value is routed to one callback: 0 goes to added, 1 to adding, 3 to
        // changed, 4 to changing, 8 to removed and 9 to removing. Any other value is ignored.
        for (int i = 0; i < getListeners().size(); ++i)
        {
            if (getListeners().elementAt(i) instanceof ICustomFunctionControllerEventListener)
            {
                ICustomFunctionControllerEventListener listener = (ICustomFunctionControllerEventListener) getListeners().elementAt(
                        i);
                switch (type.getValue())
                {
                    case 3:
                        listener.onChanged(customEvent);
                        break;
                    case 4:
                        listener.onChanging(customEvent);                        
                        break;
                    case 0:
                        listener.onAdded(customEvent);                        
                        break;
                    case 1:
                        listener.onAdding(customEvent);                        
                        break;
                    case 8:                        
                        listener.onRemoved(customEvent);  
                        break;
                    case 9:                        
                        listener.onRemoving(customEvent); 
                        break;
                    default:
                        break;
                }
            }
        }
    }
        
    // find the index of the custom function (name) in the collection 
    private int findIndex(String name)
        throws ReportSDKException
    {
        CustomFunctions cfs = getCustomFunctions();
        int index = -1;
        // A null or empty name is rejected with an SDK exception instead of being looked up. This
        // means add, modify and remove all report an empty name the same way.
        if (name == null || name.length() == 0 )
            ReportSDKException.throwReportSDKException(
                -2147213276,
                SDKResourceManager.getString("Error_EmptyCuctomFuncName",
                getLocale()));
        // When there is no collection, the method returns -1, so callers treat the name as not
        // found.
        if (cfs != null)
            index = cfs.find(name);
        return index;
    }
    
    /**
     * The function can be given either as an ICustomFunction or by its name. Any other type,
     * including null, throws IllegalArgumentException.
     */
    private String getFunctionName(Object obj)
    {
        String name = "";
        if (obj instanceof ICustomFunction)
        {
            name = ((ICustomFunction) obj).getName();
        }
        else if (obj instanceof String)
        {
            name = (String) obj;
        }
        else
        {
            throw new IllegalArgumentException();        
        }
        
        return name;
    }
    
    ICustomFunction getFunctionAt(int index)
    {
        if (customFunctions != null)
            return customFunctions.getCustomFunction(index);
        else
            return null;
    }
    
    /**
     * The collection is replaced without a copy. Later inserts and removes act on the object
     * passed in here.
     */
    void setCustomFunctions(CustomFunctions cfs)
    {
        customFunctions = cfs;
    }

    /**
     * Gets all user defined custom functions. If field has not yet been set, it is
     * requested and cached.
     * 
     * @return the <code>CustomFunctions</code> object 
     */
    public CustomFunctions getCustomFunctions()
        throws ReportSDKException
    {
        assert customFunctions != null;
        CustomFunctions functions = customFunctions;
        // The collection is fetched from the server on the first call and cached in the field.
        // Later calls return the cached object without another request.
        if (functions == null)
        {
            ResultInfo result = this.sendRequest(275, 0,  null);
            // A failed result throws, so a failed request is never cached.
            if (ResultCode.FAILED(result.getResultCode()))
            {
                ExceptionHelper.throwResultInfoException(result, getLocale());
            }
            functions = (CustomFunctions)result.getResultObj();         
            customFunctions = functions; 
        }
        return functions;
    }

    /**
     * modify custom function. 
     * 
     * @param 
     * Object oVariant: the custom function or its name, to find the object to be modified.
     *               
     * @param 
     * ICustomFunction newFunction: The custom function object to be modified.
     * 
     * @exception ReportSDKException
     *  Error_CustomFunction_NotExist - Custom Function does not exist
     *  Error_EmptyCuctomFuncName - Custom Function name is empty
     *  Error_CannotChangeCustomFuncName - Custom Function name cannot be changed
     */
    public void modify(  Object oVariant, ICustomFunction newFunction )
        throws ReportSDKException
    {
        // Every public mutator first checks that the document is editable, before any argument is
        // validated.
        checkDesignRights();
        
        if (newFunction == null)
        {
            throw new IllegalArgumentException();
        }

        // get index of the custom function in collection customFunctions.
        String oldName = getFunctionName(oVariant);

        // findIndex throws for an empty name, so only a non-empty name that is missing reaches the
        // not-found branch below.
        int oldIndex = findIndex(oldName);

        // if oldIndex is inaccurate, throw exception.
        if (oldIndex < 0)
        {
            Object[] args = new Object[1];
            args[0] = oldName;
            String msg =
                SDKResourceManager.getStringWithParams("Error_CustomFunction_NotExist",
                                                         getLocale(),
                                                         args);
            ReportSDKException.throwReportSDKException(-2147213276, msg);
        }

        // check for valid name, only allow renaming due to case change
        // i.e. AAAA -> aAAA.
        String newName = newFunction.getName();
        if (newName == null || newName.length() == 0 )
            ReportSDKException.throwReportSDKException(
                -2147213276,
                SDKResourceManager.getString("Error_EmptyCuctomFuncName",
                getLocale()));        
        
        else if (!newName.equalsIgnoreCase(oldName))
        {
            ReportSDKException.throwReportSDKException(
                    -2147213276,
                    SDKResourceManager.getString("Error_CannotChangeCustomFuncName",
                    getLocale()));
        }                       
        
        validateSyntax(newFunction.getSyntax());
        
        boolean okToCheck = true;
        Strings dependeeList = new Strings();
        // A parse check runs only when the formula text differs from the stored one. An unchanged
        // text skips the server round trip and leaves dependeeList empty, so no dependee refresh
        // follows.
        if (!getFunctionAt(oldIndex).getText().equals(newFunction.getText()))
        {
            String error = checkFormula(newFunction, dependeeList);
            // A non-empty error does not stop the modify. The action still runs, but the dependee
            // refresh below is skipped because the collected list may be incomplete.
            if (error != null && error.length() > 0)
                okToCheck = false;
        }
        
        // insert a ModifyCustomFunctionAction with collection customFunctions.
        ModifyCustomFunctionAction action = new ModifyCustomFunctionAction();
        action.setController(this);
        action.setIndexAndValue(oldIndex, newFunction);
        // The dependee refresh runs only after the action has been performed, so it sees the
        // updated function.
        recordAction(action, false);
        if (okToCheck)
            if (dependeeList.size() > 0)
                dataDefController.getFormulaFieldController().updateDependentFields(dependeeList);
    }
    
    //
    // checks the formula text, collects its dependees and returns the parse error message (or "")
    //    
    String checkFormula(ICustomFunction func, Strings dependeeList)
        throws ReportSDKException
    {
        ResultInfo result = null;
        String error = "";
        if (func == null)
        {
            throw new IllegalArgumentException();            
        }
        try
        {
            CheckFormulaRequest request = new CheckFormulaRequest();
            request.setID(RequestID.checkFormulaFieldRequest);
            request.setFieldName(func.getName());
            request.setFormula(func.getText());
            request.setSyntax(func.getSyntax());
            
            // The check goes through the data definition controller rather than this one, using
            // the check-formula request built above.
            result = this.dataDefController.sendRequest(170, 
                    0, request);
            
            // The result object is expected to be a PropertyBag. Dependees are appended to the
            // caller's list, so entries already in it are kept.
            PropertyBag props = (PropertyBag) result.getResultObj();
            if (props.containsKey("DependeeList"))
            {
                Strings alist = (Strings)props.get("DependeeList");
                if (alist != null)
                    for (int i=0; i<alist.size(); i++)
                        dependeeList.add(alist.getString(i));
            }
        }
        catch (ReportSDKServerException se)
        {
            // Only this server error code is turned into a returned message. Any other server
            // error is rethrown, so the caller sees either a clean result, a parse message, or an
            // exception.
            if (se.errorCode() == -2147217383)
            {
                error = SDKResourceManager.getString("Error_FormulaParseError",
                        getLocale());
                // The server message is appended after a " --- " separator only when it is
                // non-empty.
                if (se.getMessage().length() > 0)
                    error += " --- " + se.getMessage();
            }
            else
            {
                throw se;
            }
        }

        return error;
    }
    
    private void validateSyntax(FormulaSyntax syntax)
        throws ReportSDKException
    {       
        // Only syntax values 1 and 2 pass. Value -1 gets its own "not supported" message, and
        // every other value is reported as invalid.
        switch (syntax.value())
        {
            case 1 :
            case 2 :
                break;
            case -1 :
                ReportSDKException.throwReportSDKException(
                    -2147213276,
                        SDKResourceManager.getString("Error_CustomFunc_SyntaxNotSupported",
                                getLocale()));

            default:
                ReportSDKException.throwReportSDKException(
                    -2147213276,
                         SDKResourceManager.getString("Error_Invalid_CustomFunc_Syntax",
                             getLocale()));        
        }                
    }
    
    //
    // copies the function over the one at the given index
    void updateAt(int index, ICustomFunction func)
            throws ReportSDKException
    {
        assert customFunctions != null;
        if (customFunctions == null) return;
        
        if ( index < 0 || index > customFunctions.size() )
            throw new IllegalArgumentException();        
     
        // The given function's contents are copied into the stored object, so the stored instance
        // keeps its identity.
        func.copyTo(customFunctions.getCustomFunction(index), true);
    }
 
    
    /**
     * add a <code>ICustomFunction</code> to the
     * CustomFunction collection. Please ensure that the new object's name is 
     * unique, otherwise an exception will be throwed.
     *
     * @param newFunction the <code>ICustomFunction</code> to add
     * 
     * @exception ReportSDKException
     *            Error_CustomFunction_DuplicateName - Custom Function duplicate name
     */
    public void add(ICustomFunction newFunction)
            throws ReportSDKException
    {
        checkDesignRights();
        if (newFunction == null)
        {
            throw new IllegalArgumentException();
        }
        // the name of the new CustomFunction must not exist yet.
        if (this.findIndex(newFunction.getName()) >= 0 )
        {
            Object[] args = new Object[1];
            args[0] = newFunction.getName();
            String msg = SDKResourceManager.getStringWithParams(
                "Error_CustomFunction_DuplicateName", getLocale(), args);
            ReportSDKException.throwReportSDKException(
                -2147213276, msg);
        }
        
        validateSyntax(newFunction.getSyntax());
        
        // insert a CustomFunctionCommand with collection customFunctions.
        CustomFunctionCommand action = new CustomFunctionCommand();
        action.setController(this);
        // An index of -1 makes insertFunction append the new function at the end.
        action.restoreItem(-1, newFunction);        
        recordAction(action, false);
    }

    
    /**
     * remove CustomFunction by specific identifier.
     * 
     * @param functionName - The name of custom function to be removed 
     *         
     * @exception ReportSDKException
     *              Error_CustomFunction_NotExist - Custom Function does not exist
     */
    public void removeCustomFunction(String functionName)
            throws ReportSDKException
    {
        checkDesignRights();
        //get the index of the CustomFunction in collection customFunctions
        int fIndex = findIndex(functionName);

        //if fIndex is not accurate, throw exception.
        if (fIndex < 0)
        {
            Object[] args = new Object[1];
            args[0] = functionName;
            String msg = SDKResourceManager.getStringWithParams("Error_CustomFunction_NotExist",
                                           getLocale(),
                                           args);
            ReportSDKException.throwReportSDKException(-2147213276, msg);
        }

        //insert a RemoveCustomFunctionAction with collection customFunctions.
        RemoveCustomFunctionAction action = new RemoveCustomFunctionAction();
        action.setController(this);
        // Removal is done through an action, like add and modify, and listeners are notified by
        // the action machinery rather than directly.
        action.loadItem(fIndex);        
        recordAction(action, false);
    }

    /**
     * remove CustomFunction by specific identifier.
     * 
     * @param function - The custom function to be removed 
     *         
     * @exception ReportSDKException
     *              Error_CustomFunction_NotExist - Custom Function does not exist
     */
    public void removeCustomFunction(ICustomFunction function) throws ReportSDKException
    {
        // getFunctionName throws IllegalArgumentException for a null function before any removal
        // is attempted.
        removeCustomFunction(getFunctionName(function));
    }


    //
    // inserts a clone of func at index, or at the end if index is out of range
    int insertFunction(int index, ICustomFunction func)
    {
        assert customFunctions != null;
        if (customFunctions == null)
            customFunctions = new CustomFunctions();

        int size = customFunctions.size();
        // An index that is out of range, for example 7 in a collection of size 3, is changed to 3.
        // The function is then appended, and the index actually used is returned.
        if (index < 0 || index > size)
            index = size;

        //add the <code>ICustomFunction</code> at a specified index to the
        //CustomFunction collection.
        ICustomFunction newClonedICustomFunction = (ICustomFunction)
                func.clone(true);
        customFunctions.add(index, newClonedICustomFunction);
        return index;
    }
    
    void removeAt(int index)  
    {
        assert customFunctions != null;
        // An index outside 0..size-1 is silently ignored instead of throwing.
        if (index < 0 || index >= customFunctions.size())
            return;
            
        customFunctions.remove(index);     
    }
  
    /**
     * rename the Custom function object.
     * 
     * @param func 
     *            the custom function object.  
     * @param name 
     *            the name to be modified.  
     * @exception ReportSDKException
     *              Error_CustomFunction_NotExist - Custom Function does not exist    
     */
    public void rename(
            ICustomFunction func, 
            String name)
        throws ReportSDKException
    {
        checkDesignRights();
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException();
        
        // A name that differs only in case is treated as no rename, and the method returns without
        // an action. Because func.getName() is read here, a null func fails before any lookup.
        if (name.equalsIgnoreCase(func.getName())) return;
        
        // get the old name of the CFunction and the index of it.
        String oldName = func.getName();
        int fIndex = this.findIndex(oldName);        
        if (fIndex < 0)
        {
            Object[] args = new Object[1];
            args[0] = oldName;
            String msg = SDKResourceManager.getStringWithParams("Error_CustomFunction_NotExist",
                getLocale(),
                args);
            ReportSDKException.throwReportSDKException(-2147213276, msg);
        }

        // create the property bag for the old name         
        PropertyBag oldNameBag = new PropertyBag();
        oldNameBag.put("ModifyGeneric_OldName", oldName);
        oldNameBag.put("ModifyGeneric_NewName", name);
        
                
        // create the property bag for the new name          
        PropertyBag newNameBag = new PropertyBag();
        newNameBag.put("ModifyGeneric_OldName", name);
        newNameBag.put("ModifyGeneric_NewName", oldName);

        // insert a ModifyCustomFunctionNameAction with collection customFunctions.
        ModifyCustomFunctionNameAction gAction = new ModifyCustomFunctionNameAction();
        gAction.setBags(oldNameBag, newNameBag);
        gAction.setController(this);
        recordAction(gAction, false);       
    }

}
