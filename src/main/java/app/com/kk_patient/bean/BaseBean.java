/*
 * An empty Serializable base class that declares no fields or methods.
 */
package app.com.kk_patient.bean;

import java.io.Serializable;

public class BaseBean implements Serializable{
}
