package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////
/**
 * A repository of classes which represent different instances of
 * the same ToText function.
 */
class ToTextFactory implements FormulaFunctionFactory
{
    /**
     * Constructor.  Private; do not allow anyone else to instantiate
     * this class.
     */
    private ToTextFactory()
    {
    }

    /**
     * Public access to the only instance of this class.
     * @return the only instance of this class.
     */
    public static ToTextFactory getInstance()
    {
        // The instance is created during class initialization. The list of functions is filled by
        // the static block, which runs later in the same class initialization.
        return instance;
    }

    /**
     * Part of the implementation of the FormulaFunctionFactory
     * interface.  Return an instance of ToTextFunction (the only
     * implementation of FormulaFunctionDefinition used by this class.)
     * Specifically, return the function for valueIndex.
     *
     * @param valueIndex the index of the function we should return.
     */
    public FormulaFunctionDefinition getFunctionInstance( int valueIndex )
    {
        // The cast is needed because the list's declared element type is not the type of the
        // objects actually stored in it.
        return (FormulaFunctionDefinition) functions.get( valueIndex );
    }

    /**
     * Part of the implementation of the FormulaFunctionFactory
     * interface.  Since this class overloads the number and types of
     * arguments, the total number of different instances that exist
     * here is the length of the argDefinitions array.
     */
    public int getNFunctionInstances()
    {
        // Always 28, the number of rows in argDefinitions, once the static block has run.
        return functions.size();
    }

    /**
     * This data defines all of the functions we allow users to call.
     */
    private static List<ToTextFunction> functions =
        new ArrayList<ToTextFunction>();

    /**
     * The singleton for the ToText factory.
     */
    private static ToTextFactory instance = new ToTextFactory();


    /**
     * Part of the implementation of the FormulaFunctionFactory
     * interface.  This class represents the different types
     * of ToText functions used by formulas.  The only difference
     * from one instance of this class to another should be the
     * number and types of arguments which each accepts.
     *
     * This data defines what arguments look like.
     */
    private static final FormulaFunctionArgumentDefinition argDefinitions[][] = {
        {   CommonArguments.strX                                                    },  // 0

        {   CommonArguments.boolX                                                   },  // 1

        {   CommonArguments.numX                                                    },  // 2
        {   CommonArguments.numX    ,   CommonArguments.numY                        },
        {   CommonArguments.numX    ,   CommonArguments.numY    ,   CommonArguments.strZ        },
        {   CommonArguments.numX    ,   CommonArguments.numY    ,   CommonArguments.strZ        ,   CommonArguments.strW        },

        {   CommonArguments.currX                                                   },
        {   CommonArguments.currX   ,   CommonArguments.numY                        },
        {   CommonArguments.currX   ,   CommonArguments.numY    ,   CommonArguments.strZ        },
        {   CommonArguments.currX   ,   CommonArguments.numY    ,   CommonArguments.strZ        ,   CommonArguments.strW        },

        {   CommonArguments.numX    ,   CommonArguments.strY                                    },  // 10
        {   CommonArguments.numX    ,   CommonArguments.strY    ,   CommonArguments.numZ                },
        {   CommonArguments.numX    ,   CommonArguments.strY    ,   CommonArguments.numZ        ,   CommonArguments.strW                },
        {   CommonArguments.numX    ,   CommonArguments.strY    ,   CommonArguments.numZ        ,   CommonArguments.strW        ,   CommonArguments.strQ        },

        {   CommonArguments.currX   ,   CommonArguments.strY                                    },
        {   CommonArguments.currX   ,   CommonArguments.strY    ,   CommonArguments.numZ                },
        {   CommonArguments.currX   ,   CommonArguments.strY    ,   CommonArguments.numZ        ,   CommonArguments.strW                },
        {   CommonArguments.currX   ,   CommonArguments.strY    ,   CommonArguments.numZ        ,   CommonArguments.strW        ,   CommonArguments.strQ        },

        {   CommonArguments.dateX                                                   },
        {   CommonArguments.dateX   ,   CommonArguments.strY                        },

        {   CommonArguments.timeX                                                   },  // 20
        {   CommonArguments.timeX   ,   CommonArguments.strY                        },
        {   CommonArguments.timeX   ,   CommonArguments.strY    ,   CommonArguments.strZ                },
        {   CommonArguments.timeX   ,   CommonArguments.strY    ,   CommonArguments.strZ        ,   CommonArguments.strW                },

        {   CommonArguments.dateTimeX                                               },
        {   CommonArguments.dateTimeX,  CommonArguments.strY                        },
        {   CommonArguments.dateTimeX,  CommonArguments.strY    ,   CommonArguments.strZ                },
        {   CommonArguments.dateTimeX,  CommonArguments.strY    ,   CommonArguments.strZ        ,   CommonArguments.strW                },
    };


    /**
     * This block must come after the argDefinitions field, since static initializers run in the
     * order they appear in the source.
     */
    static
    {
        for ( int i=0; i < argDefinitions.length; i++ )
        {
            ((List) functions).add( (Object) new ToTextFunction("ToText",  "totext",  argDefinitions[i]) );
        }
    }
}
