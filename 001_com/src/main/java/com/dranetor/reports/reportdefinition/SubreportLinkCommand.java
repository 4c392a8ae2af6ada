package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.BinaryOperatorNode;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.ExpressionNodeType;
import com.dranetor.reports.formulas.FieldValueNode;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.MultiOperatorNode;
import com.dranetor.reports.formulas.TextNode;
import com.dranetor.reports.formulas.UnaryOperatorNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The SubReportLinkCommand is the base class from which all subreport link
 * modification commands must derive
 */
abstract public class SubreportLinkCommand extends ReportCommand
{
    
    /**
     * the subreport
     */
    protected ReportDocument subreportDocument = null;
    
    /**
     * THe field ID of the main field
     */
    protected FieldID mainFieldId = null;
    
    /**
     * The field ID of the subreport field
     */
    protected FieldID subreportFieldId = null;
    
    /**
     * The name of the parameter
     */
    protected String parameterName = null;
    
    private FieldDefinitionStreamWrapper parameterMainWrapper = null;
    private FieldDefinitionStreamWrapper mainFieldWrapper = null;
    private FieldDefinitionStreamWrapper parameterSubWrapper = null;
    private FieldDefinitionStreamWrapper subFieldWrapper = null;
    
    private int parameterMainSection = -1;
    private int mainFieldSection = -1;
    private int parameterSubSection = -1;
    private int subFieldSection = -1;
    
    protected ChangeFormulaTextCommand formulaCommand;

    /**
     * Constructor 
     * @param reportDocument The document that is affected by the command
     * @param description			Description of me for the UndoAction list
     * @param parameterName 		The name of the parameter
     * @param mainField				The main field in this link.
     * @param subreportField		The subreport field in this link.
     * @param subreportDocument		The subreport to link with.
     */
    protected SubreportLinkCommand(ReportDocument reportDocument, final String description, final String parameterName, final FieldDefinition mainField, final FieldDefinition subreportField, final ReportDocument subreportDocument)
	{
		super(reportDocument, description);

		// Either field may be null, and its id then stays null; findField and validation receive
		// the null id as it is.
		if (mainField != null)
		{
			this.mainFieldId = mainField.getFieldID();
		}
		if (subreportField != null)
		{
			this.subreportFieldId = subreportField.getFieldID();
		}
		this.parameterName = parameterName;
		this.subreportDocument = subreportDocument;
	}

	/**
	 * Only summary fields are tied to a section. The index of the first section in the summary's
	 * area lets the field be rebuilt later, and -1 marks a field with no section.
	 */
	private int sectionIndexOf(ReportDefinitionModel reportDefinition, FieldDefinition fieldDefinition)
	{
	    assert fieldDefinition != null;
		if (!fieldDefinition.isSummary())
		{
			return -1;
		}
		else
		{
		    AreaPair ap = ((SummaryFieldDefinition) fieldDefinition).getAreaPair();
		    assert ap != null;
		    assert ap.getSecondaryArea().getSections().size() > 0;
		    Section section = ap.getSecondaryArea().getSections().get(0);
		    assert reportDefinition != null;
			return reportDefinition.getSectionIndex(section);
		}
	}

	/**
	 * Determines all places this command might need to fix-up links.
	 * 1. the main report's summary field section indices if applicable
	 * 2. same for the subreport's summary fields
	 * 3. For summary fields, the main report's sectionIndex of its area pair containing the field.
	 */
	@Override
	protected void prepareLinks()
	{
	    // Snapshots the current link state into stream wrappers before the command runs, so
	    // restoreLinks and restoreFieldLinks can rebuild definitions even if the live objects are
	    // replaced later.
	    IFieldManager mainFieldManager = getMainFieldManager();
	    assert mainFieldManager != null;
	    IFieldManager subreportFieldManager = getSubreportFieldManager();
	    assert subreportFieldManager != null;
	    
	  	ParameterFieldDefinition pfd = getParameterField();
	  	if (pfd != null)
	  	{
	  	    SubreportObject so = getSubreportObject();
	  	    assert so != null;
	  	    ParameterLinkObject spl = so.getParameterLinks();
	  	    assert spl != null;
	  	    ParameterLinkItem pli = spl.findLinkItem(pfd.getParamName());
	  	    // With no existing link item for the parameter, the parameter wrappers stay null and
	  	    // restoreLinks passes null fields to changeSubreportLink.
	  	    if (pli != null)
	  	    {
	  	    	// main side
	  	    	FieldDefinition fd = pli.getLinkedField();
	  	    	parameterMainSection = sectionIndexOf(getMainReportDefinition(), fd);
	  	    	parameterMainWrapper = FieldDefinitionStreamWrapper.create(getCommandName(), mainFieldManager);
	  	    	parameterMainWrapper.save(fd);
	  	    	
	  	    	//subreport side
	  	    	fd = pli.getSecondaryField();
	  	    	// The main field of the link is stored without a null check, but the subreport
	  	    	// side is optional.
	  	    	if (fd != null)
	  	    	{
	  	    		parameterSubSection = sectionIndexOf(getSubreportDocumentModel(), fd);
	  	    		parameterSubWrapper = FieldDefinitionStreamWrapper.create(getCommandName(), subreportFieldManager);
	  	    		parameterSubWrapper.save(fd);
	  	    	}
	  	    }
	  	}
	  	
	  	// main report
	  	FieldDefinition fd = mainFieldManager.findField(mainFieldId);
  		if (fd != null)
  		{
  	    	mainFieldSection = sectionIndexOf(getMainReportDefinition(), fd);
  	    	mainFieldWrapper = FieldDefinitionStreamWrapper.create(getCommandName(), mainFieldManager);
  	    	mainFieldWrapper.save(fd);  			
  		}
  		
	  	// subreport
	  	fd = subreportFieldManager.findField(subreportFieldId);
  		if (fd != null)
  		{
  	    	subFieldSection = sectionIndexOf(getSubreportDocumentModel(), fd);
  	    	subFieldWrapper = FieldDefinitionStreamWrapper.create(getCommandName(), subreportFieldManager);
  	    	subFieldWrapper.save(fd);  			
  		}

	}
	
	/**
	 * Rebuilds a stored main-report field. A negative index loads it with no section, and an empty
	 * or missing wrapper yields null.
	 */
	private FieldDefinition fetchDefinitionAt(FieldDefinitionStreamWrapper fieldDefinitionWrapper, int sectionIndex)
	{
		FieldDefinition fieldDefinition = null;
		if (fieldDefinitionWrapper != null && fieldDefinitionWrapper.isSaved())
		{
		    if (sectionIndex < 0)
		    {
		 		fieldDefinition = fieldDefinitionWrapper.restore(null);	            
		    }
		    else
		    {
		        fieldDefinition = fieldDefinitionWrapper.restore(getSection(sectionIndex));
		    }
		}
		return fieldDefinition;
	}
	
	/**
	 * Same as fetchDefinitionAt, but the section index is resolved against the subreport's
	 * sections, because subreport summary indices were recorded against the subreport definition.
	 */
	private FieldDefinition fetchDefinition(FieldDefinitionStreamWrapper fieldDefinitionWrapper, int sectionIndex)
	{
		FieldDefinition fieldDefinition = null;
		if (fieldDefinitionWrapper != null && fieldDefinitionWrapper.isSaved())
		{
            ReportDefinitionModel reportDefinition = subreportDocument.getReportDefinition();
            assert reportDefinition != null;
		    if (sectionIndex < 0)
		    {
		 		fieldDefinition = fieldDefinitionWrapper.restore(null);	            
		    }
		    else
		    {
		        fieldDefinition = fieldDefinitionWrapper.restore(reportDefinition.getSections().get(sectionIndex));
		    }
		}
		return fieldDefinition;
	}
	
	/**
	 * Disposes each wrapper once and nulls it so a second release does nothing, then releases the
	 * nested formula command.
	 */
	@Override
	protected void release()
	{
	    if (parameterMainWrapper != null)
	    {
			parameterMainWrapper.clear();	    		    	
			parameterMainWrapper = null;
	    }
	    if (mainFieldWrapper != null)
	    {
			mainFieldWrapper.clear();	    		    	
			mainFieldWrapper = null;
	    }
	    if (parameterSubWrapper != null)
	    {
			parameterSubWrapper.clear();	    		    	
			parameterSubWrapper = null;
	    }
	    if (subFieldWrapper != null)
	    {
			subFieldWrapper.clear();	    		    	
			subFieldWrapper = null;
	    }
	    
	    if (this.formulaCommand != null)
	    {
	        this.formulaCommand.release();
	        this.formulaCommand = null;
	    }
	}
	
    @Override
    public boolean isLinkCommand()
    {
        return true;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Runs the link's formula change, if any; perform then sets the link itself (applyFieldIds).
     */
    @Override
    protected void execute()
    {
        if (this.formulaCommand != null)
        {
            this.formulaCommand.execute();
        }
    }

    /**
     * Reverse of perform: the link is put back as it was first, then the formula change is undone.
     */
    @Override
    protected void undo()
    {
        restoreLinks();
        if (this.formulaCommand != null)
        {
            this.formulaCommand.undo();
        }
    }
    
    /**
     * Re-validates my link. Throws exceptions if anything is invalid.
     */
    protected void validate()
    {
        // validate that the subreport object and actually exists
        SubreportObject subreportObject = getSubreportObject();
        if (subreportObject == null)
        {
            throw new GeneralException("JRC00001470", "", ReportDefinitionResources.getFactory(), "SubreportObjectDoesNotExist");
        }
        //validate that main fields and sub-report fields are of the same type
        FieldDefinition mainFieldDefinition = null;
        FieldDefinition subreportFieldDefinition = null;
        if (mainFieldId != null)
        {
            // Ids are resolved against the current field managers so validation sees the
            // definitions as they stand now, not the ones captured at construction.
            mainFieldDefinition = mainFieldId.resolve(getMainFieldManager());
        }
        if (subreportFieldId != null)
        {
            subreportFieldDefinition = subreportFieldId.resolve(getSubreportFieldManager());
        }
        Validator.validateFieldTypes(mainFieldDefinition , subreportFieldDefinition);

        //validate formula command
        if (this.formulaCommand != null)
        {
            this.formulaCommand.validate();
        }
    }
    
    @Override
    protected void applyFieldIds()
    {
        // The formula command is applied before the parameter link is set, while restoreFieldLinks
        // restores it first as well.
        if (this.formulaCommand != null)
        {
            this.formulaCommand.applyFieldIds();
        }
        
        IFieldManager mainFieldManager = getMainFieldManager();
        assert mainFieldManager != null;
        IFieldManager subreportFieldManager = getSubreportFieldManager();
        assert subreportFieldManager != null;
        ReportDefinitionModel mainReportDefinition = getMainReportDefinition();
        
        assert mainReportDefinition != null;
            // link the fields
        mainReportDefinition.changeSubreportLink(getParameterField(), mainFieldManager.findField(mainFieldId), subreportFieldManager.findField(subreportFieldId), getSubreportObject());
    }
    
    @Override
    protected void restoreLinks()
    {
        ReportDefinitionModel mainReportDefinition = getMainReportDefinition();
        assert mainReportDefinition != null;
        // Restores the link as it was before the command, using the definitions captured from the
        // existing link item.
        mainReportDefinition.changeSubreportLink(getParameterField(), 
	    		fetchDefinitionAt(parameterMainWrapper, parameterMainSection), 
	    		fetchDefinition(parameterSubWrapper, parameterSubSection),
	    		getSubreportObject());

        // formula links too
        if (this.formulaCommand != null)
        {
            this.formulaCommand.restoreLinks();
        }
    }
    
    @Override
    protected void restoreFieldLinks()
    {
        // formula links too
        if (this.formulaCommand != null)
        {
            this.formulaCommand.restoreFieldLinks();
        }

        //				link the fields
        ReportDefinitionModel mainReportDefinition = getMainReportDefinition();
        assert mainReportDefinition != null;
        // Restores the link to the fields this command targets, using the snapshots of mainFieldId
        // and subreportFieldId taken in prepareLinks.
        mainReportDefinition.changeSubreportLink(getParameterField(),
                fetchDefinitionAt(mainFieldWrapper, mainFieldSection), 
                fetchDefinition(subFieldWrapper, subFieldSection),
                getSubreportObject());
    }
    
    /**
     * Removes a link to a field from a formula.
     * @param fieldDefinition	The formula field that contains the link.
     * @param linkField		The field in the link.
     * @return The modified formula text.  "" if the formula can no longer be parsed.
     */
	protected String removeLinkFromFormula(FormulaFieldDefinition fieldDefinition, FieldDefinition linkField)
	{
		FormulaInfo formulaInfo = fieldDefinition.getFormulaInfo();
		String formulaText = formulaInfo.getText();
		FormulaService service = formulaInfo.getFormulaService();
		try 
		{
		    // Parse errors are not passed to the caller; with assertions disabled the unchanged
		    // formula text is returned.
		    ExpressionNode node = removeLinkNode(service.parse(fieldDefinition), linkField);
		    if (node != null)
		    {
				formulaText = service.toFormulaText(node, formulaInfo.getSyntax());
		    }
		    else
		    {
				formulaText = "";		    	
		    }
		} 
		catch (FormulaException e) 
		{
			assert false;
		}			
		return formulaText;
	}
	
    /**
     * Creates a new link to a field for a formula
     * @param fieldDefinition	The formula field that contains the link.
     * @param linkField		The field in the link.
     * @return The modified formula text.
     */
	protected String addLinkToFormula(FormulaFieldDefinition fieldDefinition, FieldDefinition linkField)
	{
		FormulaInfo formulaInfo = fieldDefinition.getFormulaInfo();
		String formulaText = formulaInfo.getText();
		FormulaService service = formulaInfo.getFormulaService();
		try 
		{
		    ExpressionNode node = combineWithLinkNode(service.parse(fieldDefinition), linkField);
		    assert node != null;
			formulaText = service.toFormulaText(node, formulaInfo.getSyntax()); 
		} 
		catch (FormulaException e) 
		{
			throw new IllegalStateException(e);
		}			
		return formulaText;
	}
	
    /**
     * Replaces a link to a field in a formula
     * @param fieldDefinition	The formula field that contains the link.
     * @param oldLinkField		The field in the link.
     * @param newLinkField		The field in the link.
     * @return The modified formula text.
     */
	protected String replaceLinkInFormula(FormulaFieldDefinition fieldDefinition, FieldDefinition oldLinkField, FieldDefinition newLinkField)
	{
		FormulaInfo formulaInfo = fieldDefinition.getFormulaInfo();
		String formulaText = formulaInfo.getText();
		FormulaService service = formulaInfo.getFormulaService();
		try 
		{
		    // Removing the old link may leave null, which combineWithLinkNode handles by returning
		    // the new link node on its own, so the result is never null.
		    ExpressionNode node = combineWithLinkNode(removeLinkNode(service.parse(fieldDefinition), oldLinkField), newLinkField);
		    assert node != null;
			formulaText = service.toFormulaText(node, formulaInfo.getSyntax());
		} 
		catch (FormulaException e) 
		{
			throw new IllegalStateException(e);
		}			
		return formulaText;
	}
	
	private boolean isLinkNode(ExpressionNode node, FieldDefinition linkField, String parameterName)
	{
		if (node.getNodeType() == ExpressionNodeType.Equal)
		{
			ExpressionNode leftOperand = ((BinaryOperatorNode)node).getLeftOperand();
			ExpressionNode rightOperand = ((BinaryOperatorNode)node).getRightOperand();
			
			FieldValueNode leftNode = findFieldValueNode(leftOperand);
			FieldValueNode rightNode = findFieldValueNode(rightOperand);
			
			if (leftNode != null && rightNode != null)
			{
				// Matches by identity on the link field and by formula-form name on the other
				// operand, so the order of operands in the equality does not matter.
				if ((leftNode.getField() == linkField && parameterName.equals(rightNode.getField().getFormulaForm())) ||
					(rightNode.getField() == linkField && parameterName.equals(leftNode.getField().getFormulaForm())))
				{
					return true;
				}
			}
		}
		return false;
	}

	private FieldValueNode findFieldValueNode(ExpressionNode node)
	{
		if (node == null)
		{
			return null;
		}
		if (node.getNodeType() == ExpressionNodeType.FieldValue)
		{
			return (FieldValueNode)node;
		}
		else if (node instanceof UnaryOperatorNode)
		{
			// Looks through unary operators so that a field wrapped in, for example, a negation
			// still counts as a link operand; any other wrapper is not matched.
			return findFieldValueNode(((UnaryOperatorNode) node).getOperand());
		}
		return null;
	}
	
	private ExpressionNode removeLinkNode(ExpressionNode node, FieldDefinition linkField)
	{
		if (node == null)
		{
			return node;
		}
		// The link node compares the field against the formula form of the parameter name,
		// computed here once for every check in this call.
		String parameterNameNoColon = ParameterFieldDefinition.formulaFormOf(parameterName);
		
		// A formula consisting of nothing but the link equality is dropped entirely; the caller
		// then turns the null result into an empty formula text.
		if (isLinkNode(node, linkField, parameterNameNoColon))
		{
			return null;
		}
		
		if (node.getNodeType() == ExpressionNodeType.And)
		{
			// Scans the And operands from the end and removes only the first matching link it
			// finds, so a duplicated link leaves the other copies in place.
			for (int i = ((MultiOperatorNode)node).size() - 1; i >= 0; i--)
			{
				if (isLinkNode(((MultiOperatorNode)node).get(i), linkField, parameterNameNoColon))
				{
					((MultiOperatorNode)node).remove(i);
					return node;
				}
			}
		}
		
		return node;
	}

	private ExpressionNode combineWithLinkNode(ExpressionNode node, FieldDefinition newLinkField)
	{
		String parameterNameNoColon = ParameterFieldDefinition.formulaFormOf(parameterName);
		
		BinaryOperatorNode newNode = createLinkNode(newLinkField, parameterNameNoColon);
		
		if (node == null)
		{
			return newNode;
		}
		
		// An existing And node is changed in place by appending the new link, rather than being
		// nested inside another And.
		if (node.getNodeType() == ExpressionNodeType.And)
		{
			((MultiOperatorNode) node).add(newNode);
			return node;
		}
		
		// A formula that is not already an And is wrapped together with the new link in a new
		// two-operand And node, for example "A" becomes "A and link".
		List operands = new ArrayList();
		operands.add(node);
		operands.add(newNode);
		
		return new MultiOperatorNode(ExpressionNodeType.And, operands);
		
	}

	private BinaryOperatorNode createLinkNode(FieldDefinition fieldDefinition, String parameterName)
	{
		FieldValueNode fieldValueNode = new FieldValueNode(fieldDefinition);
		TextNode textNode = new TextNode(parameterName);
		return new BinaryOperatorNode(ExpressionNodeType.Equal, fieldValueNode, textNode);
	}
   
    /**
     * @return The parameter field of this subreport link or null if it does not exist.
     */
   protected ParameterFieldDefinition getParameterField()
    {
        IFieldManager fm = getSubreportFieldManager();
        assert fm != null;
        return  fm.findParameterField(parameterName);
    }

   
   
   /**
    * The main report's definition: the command runs on the main report's document.
    */
   protected ReportDefinitionModel getMainReportDefinition()
   {
       return getReportDefinition();
   }

   /**
    * The main report field of the link this command makes (the constructor's mainField), as the
    * main report holds it now; null when there is none.
    */
   protected FieldDefinition getMainField()
   {
       return mainFieldId == null ? null : getMainFieldManager().findField(mainFieldId);
   }

   /**
    * The subreport field of the link this command makes (the constructor's subreportField), as the
    * subreport holds it now; null when there is none.
    */
   protected FieldDefinition getSubreportField()
   {
       return subreportFieldId == null ? null : getSubreportFieldManager().findField(subreportFieldId);
   }

   protected IFieldManager getMainFieldManager()
   {
       ReportDefinitionModel mainReportDefinition = getMainReportDefinition();
       assert mainReportDefinition != null;
       return mainReportDefinition.getFieldManager();
   }
   
   /**
    * The subreport's own document, given to the constructor.
    */
   protected ReportDocument getSubreportDocument()
   {
       return subreportDocument;
   }
   
   private ReportDefinitionModel getSubreportDocumentModel()
   {
       return subreportDocument.getReportDefinition();
   }
   
   protected IFieldManager getSubreportFieldManager()
   {
       ReportDefinitionModel subDefModel = getSubreportDocumentModel();
       assert subDefModel != null;
       return subDefModel.getFieldManager();
   }
   
   protected SubreportObject getSubreportObject()
   {
       ReportDefinitionModel mainReportDefinition = getMainReportDefinition();
       assert mainReportDefinition != null;
       // The subreport object lives in the main report and is found through the subreport
       // document; it returns null when the subreport has been removed, which validate reports.
       return mainReportDefinition.findSubreportObject(this.subreportDocument);
   }

    protected static class Validator
    {
        public static void validateParameterLink(ReportDefinitionModel rd, ParameterLinkObject plo, String pfName)
        {
	        if (rd == null)
	        {
	            throw new GeneralException("JRC00001471", "", ReportDefinitionResources.getFactory(), "SubreportDoesNotExist");
	        }
	        if (plo == null)
	        {
	            throw new GeneralException("JRC00001472", "", ReportDefinitionResources.getFactory(), "SubreportLinkError");
	        }
	        // The parameter name is looked up first and the link item is then found by the
	        // definition's own parameter name, which may differ from pfName in form.
	        ParameterFieldDefinition pfd = rd.getFieldManager().findParameterField(pfName);
	        if (pfd == null)
	        {
	            throw new GeneralException("JRC00001473", "", ReportDefinitionResources.getFactory(), "ParameterDoesNotExist");
	        }
	        ParameterLinkItem pli = plo.findLinkItem(pfd.getParamName());
	        if (pli == null)
	        {
	            throw new GeneralException("JRC00001474", "", ReportDefinitionResources.getFactory(), "SubreportLinkDoesNotExist");
	        }
        }
        
        /**
         * Passes silently when the parameter does not exist. It fails only when the parameter
         * already has a link item.
         */
        public static void validateNoDuplicateLink(ReportDefinitionModel rd, ParameterLinkObject plo, String pfName)
        {
	        if (rd == null)
	        {
	            throw new GeneralException("JRC00001475", "", ReportDefinitionResources.getFactory(), "SubreportDoesNotExist");
	        }
	        if (plo == null)
	        {
	            throw new GeneralException("JRC00001476", "", ReportDefinitionResources.getFactory(), "SubreportLinkError");
	        }
	        ParameterFieldDefinition pfd = rd.getFieldManager().findParameterField(pfName);
	        if (pfd != null)
	        {
		        ParameterLinkItem pli = plo.findLinkItem(pfd.getParamName());
		        if (pli != null)
		        {
			        throw new GeneralException("JRC00001477", "", ReportDefinitionResources.getFactory(), "SubreportLinkAlreadExists");
		        }
	        }
        }

        
        /**
         * The link to delete must name a parameter of the subreport, and the main report must
         * exist.
         */
        public static void validateSubreportLink(ReportDefinitionModel rd, IFieldManager subreportFields, ParameterFieldDefinition parameter)
        {
            if (rd == null)
            {
                throw new GeneralException("JRC00001471", "", ReportDefinitionResources.getFactory(), "SubreportDoesNotExist");
            }
            if (parameter == null || subreportFields == null || !subreportFields.getParameterFields().contains(parameter))
            {
                throw new GeneralException("JRC00001473", "", ReportDefinitionResources.getFactory(), "ParameterDoesNotExist");
            }
        }

        public static void validateFieldExists(ReportDocument doc, FieldID id)
        {
            if (doc.getReportDefinition().getFieldManager().findField(id) == null)
            {
            	throw new GeneralException("JRC00001478", "", ReportDefinitionResources.getFactory(), "FieldDoesNotExist", id);
            }
            
        }
        
        /**
         * Throws an exception if the field types are not equivalent and not both numeric
         */
        public static void validateFieldTypes(FieldDefinition mainField, FieldDefinition subreportField)
        {
            // if either field is null, we don't care
            if (mainField == null || subreportField == null) return;
            
            // now get the field data types
            ValueType mainValueType = mainField.getValueType().getBaseValueType();
            ValueType subreportValueType = subreportField.getValueType().getBaseValueType();

            // unless both are numeric, they need to be equivalent
            if (!EqualsUtil.areEqual(mainValueType, subreportValueType))
            {
                if(!mainValueType.isNumeric() || !subreportValueType.isNumeric())
                {
                   throw new GeneralException("JRC00001479", "", ReportDefinitionResources.getFactory(), "InvalidFieldType");                    
                }
            }            
        }
        
    }
}
