/*
 * Renders the HTML for a UIReportPageViewer at the end of JSF encoding. encodeEnd takes the
 * component's view model from for__3 and runs the component's do__2, retrying once for one server
 * error code. If int_() then returns null, it writes the model through a ViewerRenderer, then a
 * state script, then an adapter script. Otherwise it writes an error block and calls do_(null).
 * SDK exceptions are passed to the component's a method instead of propagating, and any other
 * component type produces no output.
 */
package com.dranetor.report.web.jsf;

import com.torvevia.report.web.a.v;
import com.torvevia.report.web.json.JSONObject;
import com.torvevia.report.web.render.ViewerRenderer;
import com.torvevia.report.web.shared.StaticStrings;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

/** The class is used to render the HTML associated to a Viewer component
 *   
 */
public class ViewerHtmlRenderer extends Renderer {
	
	/** Renderer to use; when null a new one is created for each rendering. */
	private ViewerRenderer m_viewerRenderer = null;
	
	
    /** Default constructor
     */
    public ViewerHtmlRenderer() {
    }

    

    /**
     * Constructor taking a pre-initialized ViewerRenderer.
     *
     * @param renderer The ViewerRenderer to use
     */
    ViewerHtmlRenderer(ViewerRenderer renderer)
	{
    	// Package-private, so only code in this package can supply a shared renderer; passing null
    	// means a new ViewerRenderer is created on each render.
    	m_viewerRenderer = renderer;
	}

    /** Creates viewer specific parameters and then renders the viewer to the output stream.
     * 
     * @param aContext The current JSF context
     * @param aComponent The UIReportPageViewer to be rendered
     * @throws IOException
     * @see javax.faces.render.Renderer#encodeEnd(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
     */
    public void encodeEnd(FacesContext aContext, UIComponent aComponent) throws IOException {
        if (aComponent instanceof UIReportPageViewer) {
            UIReportPageViewer viewerComponent = (UIReportPageViewer) aComponent;

            // The model is fetched once before do__2 runs, and the same reference serves the retry
            // and the rendering. If it is null, nothing is written even when do__2 succeeds.
            v viewerModel = viewerComponent.for__3();
            
            try {
                viewerComponent.do__2(aContext);
            } catch (ReportSDKExceptionBase exc) {
                // retry
                if ((exc instanceof ReportSDKServerException)
                        && (((ReportSDKServerException) exc).errorCode() == -2147217380))
				{
					// Only a ReportSDKServerException with this exact error code gets a single
					// retry, with k called on the model first if there is one. Any exception from
					// the retry, not only SDK ones, goes to a(e).
					try {
						if (viewerModel != null) {
							viewerModel.k();
						}

						viewerComponent.do__2(aContext);
					} catch (Exception e) {
						// can't handle it ...
						viewerComponent.a(e);
					}
				}

                else
				{
					// Other SDK exceptions get no retry, but rendering below still runs.
					viewerComponent.a(exc);
				}
            }
            
            if (viewerModel != null) {
                ResponseWriter vRW = aContext.getResponseWriter();
                
                try {
                    if (vRW != null) {
                        // The normal output path runs only while int_() is null; a non-null value
                        // is passed to StaticStrings.writeError instead.
                        if (null == viewerComponent.int_()) {
                            ViewerRenderer vr = m_viewerRenderer != null
                                    ? m_viewerRenderer
                                    : new ViewerRenderer();                                    
                        	
                            vr.renderResponse(viewerModel, vRW, true);
                            
                            writeStateScript(viewerComponent, vRW);
                            
                            writeAdapterScript(viewerComponent, aContext, vRW);
                        }

                        else
						{
							// error has occurred
							boolean isRas = viewerModel.case_().equalsIgnoreCase("long");
							StaticStrings.writeError(vRW,
													 viewerComponent.int_(),
													 isRas,
													 viewerModel.b().aU(),
													 viewerModel.b().b());
							// do_(null) is called only on the error branch, after the error has
							// been written.
							viewerComponent.do_(null);
						}
                    }

                    // do__3 runs whether or not a writer was available, but it is skipped if
                    // rendering throws an SDK exception.
                    viewerComponent.do__3();
                } catch (ReportSDKExceptionBase exc) {
                    // render any errors when rendering
                    viewerComponent.a(exc);
                }
            }
        }
    }


    /**
     * Reads the model again through for__3 instead of reusing the model from encodeEnd. Its e()
     * value is the same key that writeStateScript passes to setComponentState.
     */
    private void writeAdapterScript(UIReportPageViewer vcomp, FacesContext ctx, ResponseWriter w)
            throws IOException
	{
		com.torvevia.report.web.b.a viewerParams = vcomp.for__3().b();

		StringBuffer js = new StringBuffer();

		js.append("\r\n<script type=\"text/javascript\" language=\"JavaScript\">\r\n<!--\r\n");

		js.append("new bobj.crv.ViewerListener('");
		js.append(viewerParams.e());
		js.append("', new bobj.crv.FacesAdapter('");
		js.append(viewerParams.an());
		js.append("', '");
		js.append(viewerParams.au());
		js.append("'));");

		js.append("\r\n//-->\r\n</script>\r\n");

		w.write(js.toString());
	}
    
    /**
     * Writes nothing when the component, the writer, the model or the JSON state from if_(if__2())
     * is null.
     */
    private void writeStateScript(UIReportPageViewer vcomp, ResponseWriter rw)
			       throws ReportSDKExceptionBase, IOException
	{
		if ((vcomp == null) || (rw == null))
		{
			return;
		}

		v vm = vcomp.for__3();

		if (vm != null)
		{
			JSONObject jstate = vm.if_(vcomp.if__2());

			String sStateObject = null;

			if (jstate != null)
			{
				sStateObject = jstate.toString();
			}

			if (sStateObject != null)
			{
				rw.write("\r\n<script type=\"text/javascript\" language=\"JavaScript\">\r\n<!--\r\n");

				rw.write("bobj.crv.stateManager.setComponentState('");
				rw.write(vm.b().e());
				rw.write("',");
				rw.write(sStateObject);
				rw.write(");");

				rw.write("\r\n//-->\r\n</script>\r\n");
			}
		}
	}

    
    
    
    /**
     * Setter for the renderer used by this class.
     *
     * @param renderer The ViewerRenderer to use
     */
    void setViewerRenderer(ViewerRenderer renderer)
	{
    	// Affects later renders only; setting null restores the creation of a new renderer on each
    	// call.
    	m_viewerRenderer = renderer;
	}
}
