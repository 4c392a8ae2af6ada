package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

/**
 * <p>
 * Compiles and evaluates formulas on behalf of a formula client, and manages the
 * function repository and value pools used to do so.
 * </p>
 */
public final class FormulaService
{
    //
    //Private members
    //

    private FormulaClient client;

    /**
     * The function repository.
     */
    private FunctionManager functionManager;

    /**
     * Each pool is created once per service and shared by every formula compiled or evaluated
     * through it.
     */
    private FormulaConstant.ConstantPool nodePool;

    private ObjectPool.ExpressionNodePool typePool;

    private ObjectPool.FormulaValuePool arrayPool;

    private ObjectPool.FormulaValueReferencePool slotPool;

    //
    //Construction
    //

    /**
     * @param client
     *         A formula client interface must be given.
     */
    public FormulaService(FormulaClient client)
    {
        if (client == null)
        {
            // The client is required because each FormulaInfo obtains its client, and through it
            // the global variable manager, from this service.
            throw new NullPointerException("A formula client interface must be given.");
        }

        //data structures
        this.client = client;
        this.nodePool = new FormulaConstant.ConstantPool();
        this.typePool = new ObjectPool.ExpressionNodePool();
        this.arrayPool = new ObjectPool.FormulaValuePool();
        this.slotPool = new ObjectPool.FormulaValueReferencePool();

        this.functionManager = new FunctionManager();
    }

    //
    //Accessors
    //

    public FormulaClient getClient()
    {
        return client;
    }

    /**
     * Returns the manager of functions for this service.
     */
    public FunctionManager getFunctionManager()
    {
        return functionManager;
    }

    /**
     * @param formula
     *         A formula must be given.
     * @throws FormulaException
     */
    ExpressionNode toCode(FormulaElement formula) throws FormulaException
    {
        if (formula == null)
        {
            throw new NullPointerException("A formula must be given.");
        }

        // Needs no context, because generateCode installs the shared null context itself.
        return formula.getFormulaInfo().generateCode();
    }

    /**
     * @param formula
     *         A formula must be given.
     * @throws FormulaException
     */
    public void compile(FormulaElement formula, FormulaContext context) throws FormulaException
    {
        if (formula == null)
        {
            throw new NullPointerException("A formula must be given.");
        }

        // A null context is rejected by FormulaInfo.compile with a NullPointerException.
        formula.getFormulaInfo().compile(context);
    }

    /**
     * Returns the expression of the formula, or null if it cannot be built.
     * 
     * @param node
     *         A formula must be given.
     */
    public Formula getFieldExpression(ContextEvaluable node, FormulaContext context,
            boolean envValues, Formula.FieldFilter filter)
    {
        if (node == null)
        {
            throw new NullPointerException("A formula must be given.");
        }

        // Returns null instead of throwing when the formula's code cannot be optimized or
        // converted.
        return node.getFormulaInfo().getFieldExpression(context, envValues, filter);
    }

    /**
     * @param formula
     *         A formula must be given.
     * @throws FormulaException
     */
    public FormulaValue evaluate(ContextEvaluable formula, FormulaContext context)
            throws FormulaException
    {
        if (formula == null)
        {
            throw new NullPointerException("A formula must be given.");
        }

        return formula.getFormulaInfo().evaluate(context);
    }

    /**
     * @param formula
     *         A custom function must be given.
     * @param directories 
     *         the directory path to publish under; may be null.
     */
    public void publish(CustomFunctionFormula formula, String[] directories)
    {
        if (formula == null)
        {
            throw new NullPointerException("A custom function must be given.");
        }

        // Each call builds a fresh directory chain under a new PublishRoot and adds it to the
        // function manager.
        formula.getFormulaInfo().publishDirectories(directories);
    }

    /**
     * @param formula
     *         A custom function must be given.
     */
    public void unpublish(CustomFunctionFormula formula)
    {
        if (formula == null)
        {
            throw new NullPointerException("A custom function must be given.");
        }

        // Safe to call when the function was never published, because FormulaInfo then does
        // nothing.
        formula.getFormulaInfo().unpublishDirectories();
    }

    FormulaConstant.ConstantPool getNodePool()
    {
        return nodePool;
    }

    ObjectPool.ExpressionNodePool getTypePool()
    {
        return typePool;
    }

    public ObjectPool.FormulaValuePool getFormulaValueArrayPool()
    {
        return arrayPool;
    }

    ObjectPool.FormulaValueReferencePool getSlotPool()
    {
        return slotPool;
    }
}
