package com.fenvolio.bspos.currency2;

import java.awt.Image;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyListener;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.beans.VetoableChangeListener;

import javax.swing.event.AncestorListener;

/**
 * Describes LookupPanel, the class held in beanClass, to bean tools: a fixed list of 103
 * properties and 13 event sets, an empty method list, no default property or event, and up to four
 * icons. Every descriptor names its accessor and listener methods as strings, so a renamed or
 * removed method on LookupPanel shows up only at run time, when the matching descriptor
 * constructor throws IntrospectionException.
 */
public class CurrencyBeanInfo extends SimpleBeanInfo {

    // Constants for PropertyDescriptors array.
    
    // Zero-based index constants for PropertyDescriptors array.
    private final static int PROPERTY_ACCESSIBLE_CONTEXT = 0;
    /**
     * Each constant is the slot of one property in the array built by createPropertyDescriptors,
     * and that slot order is the order tools receive. The numbers must run from 0 with no gaps or
     * repeats: a repeated index makes one descriptor overwrite another, and a gap leaves a null
     * slot in the array.
     */
    private final static int PROPERTY_ACTION_MAP = 1;
    private final static int PROPERTY_ALIGNMENT_X = 2;
    private final static int PROPERTY_ALIGNMENT_Y = 3;
    /**
     * Listener-array properties such as this one get a null setter, so they are read-only here.
     * Listeners are added and removed through the matching event set instead.
     */
    private final static int PROPERTY_ANCESTOR_LISTENERS = 4;
    private final static int PROPERTY_AUTOSCROLLS = 5;
    private final static int PROPERTY_BACKGROUND = 6;
    /**
     * The ...Set properties are read through is-prefixed getters and have no setter, so tools can
     * read them but not change them.
     */
    private final static int PROPERTY_BACKGROUND_SET = 7;
    private final static int PROPERTY_BASELINE_RESIZE_BEHAVIOR = 8;
    private final static int PROPERTY_BORDER = 9;
    private final static int PROPERTY_BOUNDS = 10;
    private final static int PROPERTY_COLOR_MODEL = 11;
    /**
     * COMPONENT is built as an IndexedPropertyDescriptor with only the indexed getter
     * getComponent. With no array getter and no setters, tools can read a single child by position
     * but cannot write it.
     */
    private final static int PROPERTY_COMPONENT = 12;
    private final static int PROPERTY_COMPONENT_COUNT = 13;
    private final static int PROPERTY_COMPONENT_LISTENERS = 14;
    private final static int PROPERTY_COMPONENT_ORIENTATION = 15;
    private final static int PROPERTY_COMPONENT_POPUP_MENU = 16;
    /**
     * The whole-array form of the children. It is separate from the indexed COMPONENT property at
     * slot 12, which reads one child at a time.
     */
    private final static int PROPERTY_COMPONENTS = 17;
    private final static int PROPERTY_CONTAINER_LISTENERS = 18;
    private final static int PROPERTY_CURSOR = 19;
    private final static int PROPERTY_CURSOR_SET = 20;
    private final static int PROPERTY_DEBUG_GRAPHICS_OPTIONS = 21;
    private final static int PROPERTY_DISPLAYABLE = 22;
    private final static int PROPERTY_DOUBLE_BUFFERED = 23;
    private final static int PROPERTY_DROP_TARGET = 24;
    private final static int PROPERTY_ENABLED = 25;
    /**
     * FATHER is write-only: its descriptor names setFather and passes null for the getter, so
     * tools can set it but never read it back.
     */
    private final static int PROPERTY_FATHER = 26;
    private final static int PROPERTY_FOCUSABLE = 27;
    private final static int PROPERTY_FOCUS_CYCLE_ROOT = 28;
    private final static int PROPERTY_FOCUS_CYCLE_ROOT_ANCESTOR = 29;
    private final static int PROPERTY_FOCUS_LISTENERS = 30;
    private final static int PROPERTY_FOCUS_OWNER = 31;
    private final static int PROPERTY_FOCUS_TRAVERSABLE = 32;
    /**
     * FOCUS_TRAVERSAL_KEYS has only the indexed setter setFocusTraversalKeys, and the other three
     * accessors are null. It can be written one index at a time but never read.
     */
    private final static int PROPERTY_FOCUS_TRAVERSAL_KEYS = 33;
    private final static int PROPERTY_FOCUS_TRAVERSAL_KEYS_ENABLED = 34;
    private final static int PROPERTY_FOCUS_TRAVERSAL_POLICY = 35;
    private final static int PROPERTY_FOCUS_TRAVERSAL_POLICY_PROVIDER = 36;
    private final static int PROPERTY_FOCUS_TRAVERSAL_POLICY_SET = 37;
    private final static int PROPERTY_FONT = 38;
    private final static int PROPERTY_FONT_SET = 39;
    private final static int PROPERTY_FOREGROUND = 40;
    private final static int PROPERTY_FOREGROUND_SET = 41;
    private final static int PROPERTY_GRAPHICS = 42;
    private final static int PROPERTY_GRAPHICS_CONFIGURATION = 43;
    private final static int PROPERTY_HEIGHT = 44;
    private final static int PROPERTY_HIERARCHY_BOUNDS_LISTENERS = 45;
    private final static int PROPERTY_HIERARCHY_LISTENERS = 46;
    private final static int PROPERTY_IGNORE_REPAINT = 47;
    private final static int PROPERTY_INHERITS_POPUP_MENU = 48;
    private final static int PROPERTY_INPUT_CONTEXT = 49;
    private final static int PROPERTY_INPUT_MAP = 50;
    private final static int PROPERTY_INPUT_METHOD_LISTENERS = 51;
    private final static int PROPERTY_INPUT_METHOD_REQUESTS = 52;
    private final static int PROPERTY_INPUT_VERIFIER = 53;
    private final static int PROPERTY_INSETS = 54;
    private final static int PROPERTY_KEY_LISTENERS = 55;
    private final static int PROPERTY_LAYOUT = 56;
    private final static int PROPERTY_LIGHTWEIGHT = 57;
    private final static int PROPERTY_LOCALE = 58;
    private final static int PROPERTY_LOCATION = 59;
    private final static int PROPERTY_LOCATION_ON_SCREEN = 60;
    private final static int PROPERTY_MANAGING_FOCUS = 61;
    private final static int PROPERTY_MAXIMUM_SIZE = 62;
    private final static int PROPERTY_MAXIMUM_SIZE_SET = 63;
    private final static int PROPERTY_MINIMUM_SIZE = 64;
    private final static int PROPERTY_MINIMUM_SIZE_SET = 65;
    /**
     * MONEDA is read through getMoneda and written through setMoneda. The PropertyDescriptor
     * constructor looks both up on beanClass by name and requires the setter's parameter type to
     * match the getter's return type; a mismatch throws IntrospectionException.
     */
    private final static int PROPERTY_MONEDA = 66;
    private final static int PROPERTY_MOUSE_LISTENERS = 67;
    private final static int PROPERTY_MOUSE_MOTION_LISTENERS = 68;
    private final static int PROPERTY_MOUSE_POSITION = 69;
    private final static int PROPERTY_MOUSE_WHEEL_LISTENERS = 70;
    private final static int PROPERTY_NAME = 71;
    private final static int PROPERTY_NEXT_FOCUSABLE_COMPONENT = 72;
    private final static int PROPERTY_OPAQUE = 73;
    private final static int PROPERTY_OPTIMIZED_DRAWING_ENABLED = 74;
    private final static int PROPERTY_PAINTING_FOR_PRINT = 75;
    private final static int PROPERTY_PAINTING_TILE = 76;
    private final static int PROPERTY_PARENT = 77;
    private final static int PROPERTY_PEER = 78;
    private final static int PROPERTY_PREFERRED_SIZE = 79;
    private final static int PROPERTY_PREFERRED_SIZE_SET = 80;
    private final static int PROPERTY_PROPERTY_CHANGE_LISTENERS = 81;
    private final static int PROPERTY_REGISTERED_KEY_STROKES = 82;
    private final static int PROPERTY_REQUEST_FOCUS_ENABLED = 83;
    private final static int PROPERTY_ROOT_PANE = 84;
    private final static int PROPERTY_SHOWING = 85;
    private final static int PROPERTY_SIZE = 86;
    private final static int PROPERTY_TOOLKIT = 87;
    private final static int PROPERTY_TOOL_TIP_TEXT = 88;
    private final static int PROPERTY_TOP_LEVEL_ANCESTOR = 89;
    private final static int PROPERTY_TRANSFER_HANDLER = 90;
    private final static int PROPERTY_TREE_LOCK = 91;
    /**
     * "UI" and "UIClassID" keep their leading capitals because Introspector.decapitalize leaves a
     * name unchanged when its first two letters are both upper case.
     */
    private final static int PROPERTY_UI = 92;
    private final static int PROPERTY_UI_CLASS_ID = 93;
    private final static int PROPERTY_VALID = 94;
    private final static int PROPERTY_VALIDATE_ROOT = 95;
    private final static int PROPERTY_VERIFY_INPUT_WHEN_FOCUS_TARGET = 96;
    private final static int PROPERTY_VETOABLE_CHANGE_LISTENERS = 97;
    private final static int PROPERTY_VISIBLE = 98;
    private final static int PROPERTY_VISIBLE_RECT = 99;
    private final static int PROPERTY_WIDTH = 100;
    private final static int PROPERTY_X = 101;
    /**
     * PROPERTY_Y must stay the highest index, because createPropertyDescriptors sizes its array as
     * PROPERTY_Y + 1, here 102 + 1 = 103 slots. A property given a higher index needs that sizing
     * expression changed, or its assignment throws ArrayIndexOutOfBoundsException.
     */
    private final static int PROPERTY_Y = 102;

    // EventSetDescriptors constants.
    // Zero-based index constants for EventSetDescriptors array.
private final static int EVENT_ANCESTOR_LISTENER = 0;
    /**
     * As with the properties, these are slots in the event set array, running from 0 with no gaps.
     * EVENT_VETOABLE_CHANGE_LISTENER is the last one and sizes the array.
     */
    private final static int EVENT_COMPONENT_LISTENER = 1;
    private final static int EVENT_CONTAINER_LISTENER = 2;
    private final static int EVENT_FOCUS_LISTENER = 3;
    private final static int EVENT_HIERARCHY_BOUNDS_LISTENER = 4;
    private final static int EVENT_HIERARCHY_LISTENER = 5;
    private final static int EVENT_INPUT_METHOD_LISTENER = 6;
    private final static int EVENT_KEY_LISTENER = 7;
    private final static int EVENT_MOUSE_LISTENER = 8;
    private final static int EVENT_MOUSE_MOTION_LISTENER = 9;
    private final static int EVENT_MOUSE_WHEEL_LISTENER = 10;
    private final static int EVENT_PROPERTY_CHANGE_LISTENER = 11;
    /**
     * The event array is sized as this value + 1, so 12 + 1 = 13 slots. An event set added with a
     * higher index needs that expression updated.
     */
    private final static int EVENT_VETOABLE_CHANGE_LISTENER = 12;

    // Class type.
    private static final Class beanClass = LookupPanel.class;
    // Access the BeanDescriptor object.
    private static BeanDescriptor createBeanDescriptor() {
        // The null second argument registers no customizer class for LookupPanel.
        BeanDescriptor beanDescriptor = new BeanDescriptor( beanClass , null );
        return beanDescriptor;
    }

    // Access the array of PropertyDescriptor objects.
    private static PropertyDescriptor[] createPropertyDescriptors() {
        // Sized from the last index rather than a literal, so it holds exactly 103 slots, 0
        // through 102, as long as PROPERTY_Y stays the largest constant.
        PropertyDescriptor[] PropertyDescriptors = new PropertyDescriptor[ ( PROPERTY_Y + 1 ) ];

        // All 103 constructions share one try block. PropertyDescriptor resolves each getter and
        // setter name on beanClass immediately and throws IntrospectionException if a name is
        // missing or the types disagree.
        try {
            // ---------- ACCESSIBLE_CONTEXT Property ----------

            PropertyDescriptors[ PROPERTY_ACCESSIBLE_CONTEXT ] = new PropertyDescriptor( "accessibleContext", // Property Name
                beanClass , // Bean Class
                "getAccessibleContext" , //getter Method
                    ( null ) );

            // ---------- ACTION_MAP Property ----------

            PropertyDescriptors[ PROPERTY_ACTION_MAP ] = new PropertyDescriptor( "actionMap", // Property Name
                beanClass , // Bean Class
                "getActionMap" , //getter Method
                ( "setActionMap" ) );

            // ---------- ALIGNMENT_X Property ----------

            PropertyDescriptors[ PROPERTY_ALIGNMENT_X ] = new PropertyDescriptor( "alignmentX", // Property Name
                beanClass , // Bean Class
                "getAlignmentX" , //getter Method
                    ( "setAlignmentX" ) );

            // ---------- ALIGNMENT_Y Property ----------

            PropertyDescriptors[ PROPERTY_ALIGNMENT_Y ] = new PropertyDescriptor( "alignmentY", // Property Name
                beanClass , // Bean Class
                "getAlignmentY" , //getter Method
                    ( "setAlignmentY" ) );

            // ---------- ANCESTOR_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_ANCESTOR_LISTENERS ] = new PropertyDescriptor( "ancestorListeners", // Property Name
                beanClass , // Bean Class
                "getAncestorListeners" , //getter Method
                    ( null ) );

            // ---------- AUTOSCROLLS Property ----------

            PropertyDescriptors[ PROPERTY_AUTOSCROLLS ] = new PropertyDescriptor( "autoscrolls", // Property Name
                beanClass , // Bean Class
                "getAutoscrolls" , //getter Method
                    ( "setAutoscrolls" ) );

            // ---------- BACKGROUND Property ----------

            PropertyDescriptors[ PROPERTY_BACKGROUND ] = new PropertyDescriptor( "background", // Property Name
                beanClass , // Bean Class
                "getBackground" , //getter Method
                    ( "setBackground" ) );

            // ---------- BACKGROUND_SET Property ----------

            PropertyDescriptors[ PROPERTY_BACKGROUND_SET ] = new PropertyDescriptor( "backgroundSet", // Property Name
                beanClass , // Bean Class
                "isBackgroundSet" , //getter Method
                    ( null ) );

            // ---------- BASELINE_RESIZE_BEHAVIOR Property ----------

            PropertyDescriptors[ PROPERTY_BASELINE_RESIZE_BEHAVIOR ] = new PropertyDescriptor( "baselineResizeBehavior", // Property Name
                beanClass , // Bean Class
                "getBaselineResizeBehavior" , //getter Method
                    ( null ) );

            // ---------- BORDER Property ----------

            PropertyDescriptors[ PROPERTY_BORDER ] = new PropertyDescriptor( "border", // Property Name
                beanClass , // Bean Class
                "getBorder" , //getter Method
                    ( "setBorder" ) );

            // ---------- BOUNDS Property ----------

            PropertyDescriptors[ PROPERTY_BOUNDS ] = new PropertyDescriptor( "bounds", // Property Name
                beanClass , // Bean Class
                "getBounds" , //getter Method
                    ( "setBounds" ) );

            // ---------- COLOR_MODEL Property ----------

            PropertyDescriptors[ PROPERTY_COLOR_MODEL ] = new PropertyDescriptor( "colorModel", // Property Name
                beanClass , // Bean Class
                "getColorModel" , //getter Method
                    ( null ) );

            // ---------- COMPONENT Property ----------

            PropertyDescriptors[ PROPERTY_COMPONENT ] = new IndexedPropertyDescriptor( "component", // Property Name
                beanClass , // Bean Class
                null , //getter Method
                null , //setter Method
                "getComponent" , //indexed getter Method
                null );

            // ---------- COMPONENT_COUNT Property ----------

            PropertyDescriptors[ PROPERTY_COMPONENT_COUNT ] = new PropertyDescriptor( "componentCount", // Property Name
                beanClass , // Bean Class
                "getComponentCount" , //getter Method
                    ( null ) );

            // ---------- COMPONENT_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_COMPONENT_LISTENERS ] = new PropertyDescriptor( "componentListeners", // Property Name
                beanClass , // Bean Class
                "getComponentListeners" , //getter Method
                    ( null ) );

            // ---------- COMPONENT_ORIENTATION Property ----------

            PropertyDescriptors[ PROPERTY_COMPONENT_ORIENTATION ] = new PropertyDescriptor( "componentOrientation", // Property Name
                beanClass , // Bean Class
                "getComponentOrientation" , //getter Method
                ( "setComponentOrientation" ) );

            // ---------- COMPONENT_POPUP_MENU Property ----------

            PropertyDescriptors[ PROPERTY_COMPONENT_POPUP_MENU ] = new PropertyDescriptor( "componentPopupMenu", // Property Name
                beanClass , // Bean Class
                "getComponentPopupMenu" , //getter Method
                ( "setComponentPopupMenu" ) );

            // ---------- COMPONENTS Property ----------

            PropertyDescriptors[ PROPERTY_COMPONENTS ] = new PropertyDescriptor( "components", // Property Name
                beanClass , // Bean Class
                "getComponents" , //getter Method
                    ( null ) );

            // ---------- CONTAINER_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_CONTAINER_LISTENERS ] = new PropertyDescriptor( "containerListeners", // Property Name
                beanClass , // Bean Class
                "getContainerListeners" , //getter Method
                    ( null ) );

            // ---------- CURSOR Property ----------

            PropertyDescriptors[ PROPERTY_CURSOR ] = new PropertyDescriptor( "cursor", // Property Name
                beanClass , // Bean Class
                "getCursor" , //getter Method
                    ( "setCursor" ) );

            // ---------- CURSOR_SET Property ----------

            PropertyDescriptors[ PROPERTY_CURSOR_SET ] = new PropertyDescriptor( "cursorSet", // Property Name
                beanClass , // Bean Class
                "isCursorSet" , //getter Method
                    ( null ) );

            // ---------- DEBUG_GRAPHICS_OPTIONS Property ----------

            PropertyDescriptors[ PROPERTY_DEBUG_GRAPHICS_OPTIONS ] = new PropertyDescriptor( "debugGraphicsOptions", // Property Name
                beanClass , // Bean Class
                "getDebugGraphicsOptions" , //getter Method
                ( "setDebugGraphicsOptions" ) );

            // ---------- DISPLAYABLE Property ----------

            PropertyDescriptors[ PROPERTY_DISPLAYABLE ] = new PropertyDescriptor( "displayable", // Property Name
                beanClass , // Bean Class
                "isDisplayable" , //getter Method
                    ( null ) );

            // ---------- DOUBLE_BUFFERED Property ----------

            PropertyDescriptors[ PROPERTY_DOUBLE_BUFFERED ] = new PropertyDescriptor( "doubleBuffered", // Property Name
                beanClass , // Bean Class
                "isDoubleBuffered" , //getter Method
                ( "setDoubleBuffered" ) );

            // ---------- DROP_TARGET Property ----------

            PropertyDescriptors[ PROPERTY_DROP_TARGET ] = new PropertyDescriptor( "dropTarget", // Property Name
                beanClass , // Bean Class
                "getDropTarget" , //getter Method
                ( "setDropTarget" ) );

            // ---------- ENABLED Property ----------

            PropertyDescriptors[ PROPERTY_ENABLED ] = new PropertyDescriptor( "enabled", // Property Name
                beanClass , // Bean Class
                "isEnabled" , //getter Method
                    ( "setEnabled" ) );

            // ---------- FATHER Property ----------

            PropertyDescriptors[ PROPERTY_FATHER ] = new PropertyDescriptor( "father", // Property Name
                beanClass , // Bean Class
                null , //getter Method
                    ( "setFather" ) );

            // ---------- FOCUSABLE Property ----------

            PropertyDescriptors[ PROPERTY_FOCUSABLE ] = new PropertyDescriptor( "focusable", // Property Name
                beanClass , // Bean Class
                "isFocusable" , //getter Method
                    ( "setFocusable" ) );

            // ---------- FOCUS_CYCLE_ROOT Property ----------

            PropertyDescriptors[ PROPERTY_FOCUS_CYCLE_ROOT ] = new PropertyDescriptor( "focusCycleRoot", // Property Name
                beanClass , // Bean Class
                "isFocusCycleRoot" , //getter Method
                ( "setFocusCycleRoot" ) );

            // ---------- FOCUS_CYCLE_ROOT_ANCESTOR Property ----------

            PropertyDescriptors[ PROPERTY_FOCUS_CYCLE_ROOT_ANCESTOR ] = new PropertyDescriptor( "focusCycleRootAncestor", // Property Name
                beanClass , // Bean Class
                "getFocusCycleRootAncestor" , //getter Method
                    ( null ) );

            // ---------- FOCUS_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_FOCUS_LISTENERS ] = new PropertyDescriptor( "focusListeners", // Property Name
                beanClass , // Bean Class
                "getFocusListeners" , //getter Method
                    ( null ) );

            // ---------- FOCUS_OWNER Property ----------

            PropertyDescriptors[ PROPERTY_FOCUS_OWNER ] = new PropertyDescriptor( "focusOwner", // Property Name
                beanClass , // Bean Class
                "isFocusOwner" , //getter Method
                    ( null ) );

            // ---------- FOCUS_TRAVERSABLE Property ----------

            PropertyDescriptors[ PROPERTY_FOCUS_TRAVERSABLE ] = new PropertyDescriptor( "focusTraversable", // Property Name
                beanClass , // Bean Class
                "isFocusTraversable" , //getter Method
                    ( null ) );

            // ---------- FOCUS_TRAVERSAL_KEYS Property ----------

            // This Property is indexed.
            PropertyDescriptors[ PROPERTY_FOCUS_TRAVERSAL_KEYS ] = new IndexedPropertyDescriptor( "focusTraversalKeys", // Property Name
                beanClass , // Bean Class
                null , //getter Method
                null , //setter Method
                null , //indexed getter Method
                ( "setFocusTraversalKeys" ) );

            // ---------- FOCUS_TRAVERSAL_KEYS_ENABLED Property ----------

            PropertyDescriptors[ PROPERTY_FOCUS_TRAVERSAL_KEYS_ENABLED ] = new PropertyDescriptor( "focusTraversalKeysEnabled", // Property Name
                beanClass , // Bean Class
                "getFocusTraversalKeysEnabled" , //getter Method
                ( "setFocusTraversalKeysEnabled" ) );

            // ---------- FOCUS_TRAVERSAL_POLICY Property ----------

            PropertyDescriptors[ PROPERTY_FOCUS_TRAVERSAL_POLICY ] = new PropertyDescriptor( "focusTraversalPolicy", // Property Name
                beanClass , // Bean Class
                "getFocusTraversalPolicy" , //getter Method
                ( "setFocusTraversalPolicy" ) );

            // ---------- FOCUS_TRAVERSAL_POLICY_PROVIDER Property ----------

            PropertyDescriptors[ PROPERTY_FOCUS_TRAVERSAL_POLICY_PROVIDER ] = new PropertyDescriptor( "focusTraversalPolicyProvider", // Property Name
                beanClass , // Bean Class
                "isFocusTraversalPolicyProvider" , //getter Method
                ( "setFocusTraversalPolicyProvider" ) );

            // ---------- FOCUS_TRAVERSAL_POLICY_SET Property ----------

            PropertyDescriptors[ PROPERTY_FOCUS_TRAVERSAL_POLICY_SET ] = new PropertyDescriptor( "focusTraversalPolicySet", // Property Name
                beanClass , // Bean Class
                "isFocusTraversalPolicySet" , //getter Method
                    ( null ) );

            // ---------- FONT Property ----------

            PropertyDescriptors[ PROPERTY_FONT ] = new PropertyDescriptor( "font", // Property Name
                beanClass , // Bean Class
                "getFont" , //getter Method
                    ( "setFont" ) );

            // ---------- FONT_SET Property ----------

            PropertyDescriptors[ PROPERTY_FONT_SET ] = new PropertyDescriptor( "fontSet", // Property Name
                beanClass , // Bean Class
                "isFontSet" , //getter Method
                    ( null ) );

            // ---------- FOREGROUND Property ----------

            PropertyDescriptors[ PROPERTY_FOREGROUND ] = new PropertyDescriptor( "foreground", // Property Name
                beanClass , // Bean Class
                "getForeground" , //getter Method
                ( "setForeground" ) );

            // ---------- FOREGROUND_SET Property ----------

            PropertyDescriptors[ PROPERTY_FOREGROUND_SET ] = new PropertyDescriptor( "foregroundSet", // Property Name
                beanClass , // Bean Class
                "isForegroundSet" , //getter Method
                    ( null ) );

            // ---------- GRAPHICS Property ----------

            PropertyDescriptors[ PROPERTY_GRAPHICS ] = new PropertyDescriptor( "graphics", // Property Name
                beanClass , // Bean Class
                "getGraphics" , //getter Method
                    ( null ) );

            // ---------- GRAPHICS_CONFIGURATION Property ----------

            PropertyDescriptors[ PROPERTY_GRAPHICS_CONFIGURATION ] = new PropertyDescriptor( "graphicsConfiguration", // Property Name
                beanClass , // Bean Class
                "getGraphicsConfiguration" , //getter Method
                    ( null ) );

            // ---------- HEIGHT Property ----------

            PropertyDescriptors[ PROPERTY_HEIGHT ] = new PropertyDescriptor( "height", // Property Name
                beanClass , // Bean Class
                "getHeight" , //getter Method
                    ( null ) );

            // ---------- HIERARCHY_BOUNDS_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_HIERARCHY_BOUNDS_LISTENERS ] = new PropertyDescriptor( "hierarchyBoundsListeners", // Property Name
                beanClass , // Bean Class
                "getHierarchyBoundsListeners" , //getter Method
                    ( null ) );

            // ---------- HIERARCHY_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_HIERARCHY_LISTENERS ] = new PropertyDescriptor( "hierarchyListeners", // Property Name
                beanClass , // Bean Class
                "getHierarchyListeners" , //getter Method
                    ( null ) );

            // ---------- IGNORE_REPAINT Property ----------

            PropertyDescriptors[ PROPERTY_IGNORE_REPAINT ] = new PropertyDescriptor( "ignoreRepaint", // Property Name
                beanClass , // Bean Class
                "getIgnoreRepaint" , //getter Method
                    ( "setIgnoreRepaint" ) );

            // ---------- INHERITS_POPUP_MENU Property ----------

            PropertyDescriptors[ PROPERTY_INHERITS_POPUP_MENU ] = new PropertyDescriptor( "inheritsPopupMenu", // Property Name
                beanClass , // Bean Class
                "getInheritsPopupMenu" , //getter Method
                ( "setInheritsPopupMenu" ) );

            // ---------- INPUT_CONTEXT Property ----------

            PropertyDescriptors[ PROPERTY_INPUT_CONTEXT ] = new PropertyDescriptor( "inputContext", // Property Name
                beanClass , // Bean Class
                "getInputContext" , //getter Method
                    ( null ) );

            // ---------- INPUT_MAP Property ----------

            PropertyDescriptors[ PROPERTY_INPUT_MAP ] = new PropertyDescriptor( "inputMap", // Property Name
                beanClass , // Bean Class
                "getInputMap" , //getter Method
                    ( null ) );

            // ---------- INPUT_METHOD_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_INPUT_METHOD_LISTENERS ] = new PropertyDescriptor( "inputMethodListeners", // Property Name
                beanClass , // Bean Class
                "getInputMethodListeners" , //getter Method
                    ( null ) );

            // ---------- INPUT_METHOD_REQUESTS Property ----------

            PropertyDescriptors[ PROPERTY_INPUT_METHOD_REQUESTS ] = new PropertyDescriptor( "inputMethodRequests", // Property Name
                beanClass , // Bean Class
                "getInputMethodRequests" , //getter Method
                    ( null ) );

            // ---------- INPUT_VERIFIER Property ----------

            PropertyDescriptors[ PROPERTY_INPUT_VERIFIER ] = new PropertyDescriptor( "inputVerifier", // Property Name
                beanClass , // Bean Class
                "getInputVerifier" , //getter Method
                ( "setInputVerifier" ) );

            // ---------- INSETS Property ----------

            PropertyDescriptors[ PROPERTY_INSETS ] = new PropertyDescriptor( "insets", // Property Name
                beanClass , // Bean Class
                "getInsets" , //getter Method
                    ( null ) );

            // ---------- KEY_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_KEY_LISTENERS ] = new PropertyDescriptor( "keyListeners", // Property Name
                beanClass , // Bean Class
                "getKeyListeners" , //getter Method
                    ( null ) );

            // ---------- LAYOUT Property ----------

            PropertyDescriptors[ PROPERTY_LAYOUT ] = new PropertyDescriptor( "layout", // Property Name
                beanClass , // Bean Class
                "getLayout" , //getter Method
                ( "setLayout" ) );

            // ---------- LIGHTWEIGHT Property ----------

            PropertyDescriptors[ PROPERTY_LIGHTWEIGHT ] = new PropertyDescriptor( "lightweight", // Property Name
                beanClass , // Bean Class
                "isLightweight" , //getter Method
                    ( null ) );

            // ---------- LOCALE Property ----------

            PropertyDescriptors[ PROPERTY_LOCALE ] = new PropertyDescriptor( "locale", // Property Name
                beanClass , // Bean Class
                "getLocale" , //getter Method
                    ( "setLocale" ) );

            // ---------- LOCATION Property ----------

            PropertyDescriptors[ PROPERTY_LOCATION ] = new PropertyDescriptor( "location", // Property Name
                beanClass , // Bean Class
                "getLocation" , //getter Method
                ( "setLocation" ) );

            // ---------- LOCATION_ON_SCREEN Property ----------

            PropertyDescriptors[ PROPERTY_LOCATION_ON_SCREEN ] = new PropertyDescriptor( "locationOnScreen", // Property Name
                beanClass , // Bean Class
                "getLocationOnScreen" , //getter Method
                    ( null ) );

            // ---------- MANAGING_FOCUS Property ----------

            PropertyDescriptors[ PROPERTY_MANAGING_FOCUS ] = new PropertyDescriptor( "managingFocus", // Property Name
                beanClass , // Bean Class
                "isManagingFocus" , //getter Method
                    ( null ) );

            // ---------- MAXIMUM_SIZE Property ----------

            PropertyDescriptors[ PROPERTY_MAXIMUM_SIZE ] = new PropertyDescriptor( "maximumSize", // Property Name
                beanClass , // Bean Class
                "getMaximumSize" , //getter Method
                ( "setMaximumSize" ) );

            // ---------- MAXIMUM_SIZE_SET Property ----------

            PropertyDescriptors[ PROPERTY_MAXIMUM_SIZE_SET ] = new PropertyDescriptor( "maximumSizeSet", // Property Name
                beanClass , // Bean Class
                "isMaximumSizeSet" , //getter Method
                    ( null ) );

            // ---------- MINIMUM_SIZE Property ----------

            PropertyDescriptors[ PROPERTY_MINIMUM_SIZE ] = new PropertyDescriptor( "minimumSize", // Property Name
                beanClass , // Bean Class
                "getMinimumSize" , //getter Method
                ( "setMinimumSize" ) );

            // ---------- MINIMUM_SIZE_SET Property ----------

            PropertyDescriptors[ PROPERTY_MINIMUM_SIZE_SET ] = new PropertyDescriptor( "minimumSizeSet", // Property Name
                beanClass , // Bean Class
                "isMinimumSizeSet" , //getter Method
                    ( null ) );

            // ---------- MONEDA Property ----------

            PropertyDescriptors[ PROPERTY_MONEDA ] = new PropertyDescriptor( "moneda", // Property Name
                beanClass , // Bean Class
                "getMoneda" , //getter Method
                ( "setMoneda" ) );

            // ---------- MOUSE_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_MOUSE_LISTENERS ] = new PropertyDescriptor( "mouseListeners", // Property Name
                beanClass , // Bean Class
                "getMouseListeners" , //getter Method
                    ( null ) );

            // ---------- MOUSE_MOTION_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_MOUSE_MOTION_LISTENERS ] = new PropertyDescriptor( "mouseMotionListeners", // Property Name
                beanClass , // Bean Class
                "getMouseMotionListeners" , //getter Method
                    ( null ) );

            // ---------- MOUSE_POSITION Property ----------

            PropertyDescriptors[ PROPERTY_MOUSE_POSITION ] = new PropertyDescriptor( "mousePosition", // Property Name
                beanClass , // Bean Class
                "getMousePosition" , //getter Method
                    ( null ) );

            // ---------- MOUSE_WHEEL_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_MOUSE_WHEEL_LISTENERS ] = new PropertyDescriptor( "mouseWheelListeners", // Property Name
                beanClass , // Bean Class
                "getMouseWheelListeners" , //getter Method
                    ( null ) );

            // ---------- NAME Property ----------

            PropertyDescriptors[ PROPERTY_NAME ] = new PropertyDescriptor( "name", // Property Name
                beanClass , // Bean Class
                "getName" , //getter Method
                    ( "setName" ) );

            // ---------- NEXT_FOCUSABLE_COMPONENT Property ----------

            PropertyDescriptors[ PROPERTY_NEXT_FOCUSABLE_COMPONENT ] = new PropertyDescriptor( "nextFocusableComponent", // Property Name
                beanClass , // Bean Class
                "getNextFocusableComponent" , //getter Method
                ( "setNextFocusableComponent" ) );

            // ---------- OPAQUE Property ----------

            PropertyDescriptors[ PROPERTY_OPAQUE ] = new PropertyDescriptor( "opaque", // Property Name
                beanClass , // Bean Class
                "isOpaque" , //getter Method
                    ( "setOpaque" ) );

            // ---------- OPTIMIZED_DRAWING_ENABLED Property ----------

            PropertyDescriptors[ PROPERTY_OPTIMIZED_DRAWING_ENABLED ] = new PropertyDescriptor( "optimizedDrawingEnabled", // Property Name
                beanClass , // Bean Class
                "isOptimizedDrawingEnabled" , //getter Method
                    ( null ) );

            // ---------- PAINTING_FOR_PRINT Property ----------

            PropertyDescriptors[ PROPERTY_PAINTING_FOR_PRINT ] = new PropertyDescriptor( "paintingForPrint", // Property Name
                beanClass , // Bean Class
                "isPaintingForPrint" , //getter Method
                    ( null ) );

            // ---------- PAINTING_TILE Property ----------

            PropertyDescriptors[ PROPERTY_PAINTING_TILE ] = new PropertyDescriptor( "paintingTile", // Property Name
                beanClass , // Bean Class
                "isPaintingTile" , //getter Method
                    ( null ) );

            // ---------- PARENT Property ----------

            PropertyDescriptors[ PROPERTY_PARENT ] = new PropertyDescriptor( "parent", // Property Name
                beanClass , // Bean Class
                "getParent" , //getter Method
                    ( null ) );

            // ---------- PEER Property ----------

            PropertyDescriptors[ PROPERTY_PEER ] = new PropertyDescriptor( "peer", // Property Name
                beanClass , // Bean Class
                "getPeer" , //getter Method
                    ( null ) );

            // ---------- PREFERRED_SIZE Property ----------

            PropertyDescriptors[ PROPERTY_PREFERRED_SIZE ] = new PropertyDescriptor( "preferredSize", // Property Name
                beanClass , // Bean Class
                "getPreferredSize" , //getter Method
                ( "setPreferredSize" ) );

            // ---------- PREFERRED_SIZE_SET Property ----------

            PropertyDescriptors[ PROPERTY_PREFERRED_SIZE_SET ] = new PropertyDescriptor( "preferredSizeSet", // Property Name
                beanClass , // Bean Class
                "isPreferredSizeSet" , //getter Method
                    ( null ) );

            // ---------- PROPERTY_CHANGE_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_PROPERTY_CHANGE_LISTENERS ] = new PropertyDescriptor( "propertyChangeListeners", // Property Name
                beanClass , // Bean Class
                "getPropertyChangeListeners" , //getter Method
                    ( null ) );

            // ---------- REGISTERED_KEY_STROKES Property ----------

            PropertyDescriptors[ PROPERTY_REGISTERED_KEY_STROKES ] = new PropertyDescriptor( "registeredKeyStrokes", // Property Name
                beanClass , // Bean Class
                "getRegisteredKeyStrokes" , //getter Method
                    ( null ) );

            // ---------- REQUEST_FOCUS_ENABLED Property ----------

            PropertyDescriptors[ PROPERTY_REQUEST_FOCUS_ENABLED ] = new PropertyDescriptor( "requestFocusEnabled", // Property Name
                beanClass , // Bean Class
                "isRequestFocusEnabled" , //getter Method
                ( "setRequestFocusEnabled" ) );

            // ---------- ROOT_PANE Property ----------

            PropertyDescriptors[ PROPERTY_ROOT_PANE ] = new PropertyDescriptor( "rootPane", // Property Name
                beanClass , // Bean Class
                "getRootPane" , //getter Method
                    ( null ) );

            // ---------- SHOWING Property ----------

            PropertyDescriptors[ PROPERTY_SHOWING ] = new PropertyDescriptor( "showing", // Property Name
                beanClass , // Bean Class
                "isShowing" , //getter Method
                    ( null ) );

            // ---------- SIZE Property ----------

            PropertyDescriptors[ PROPERTY_SIZE ] = new PropertyDescriptor( "size", // Property Name
                beanClass , // Bean Class
                "getSize" , //getter Method
                ( "setSize" ) );

            // ---------- TOOLKIT Property ----------

            PropertyDescriptors[ PROPERTY_TOOLKIT ] = new PropertyDescriptor( "toolkit", // Property Name
                beanClass , // Bean Class
                "getToolkit" , //getter Method
                    ( null ) );

            // ---------- TOOL_TIP_TEXT Property ----------

            PropertyDescriptors[ PROPERTY_TOOL_TIP_TEXT ] = new PropertyDescriptor( "toolTipText", // Property Name
                beanClass , // Bean Class
                "getToolTipText" , //getter Method
                ( "setToolTipText" ) );

            // ---------- TOP_LEVEL_ANCESTOR Property ----------

            PropertyDescriptors[ PROPERTY_TOP_LEVEL_ANCESTOR ] = new PropertyDescriptor( "topLevelAncestor", // Property Name
                beanClass , // Bean Class
                "getTopLevelAncestor" , //getter Method
                    ( null ) );

            // ---------- TRANSFER_HANDLER Property ----------

            PropertyDescriptors[ PROPERTY_TRANSFER_HANDLER ] = new PropertyDescriptor( "transferHandler", // Property Name
                beanClass , // Bean Class
                "getTransferHandler" , //getter Method
                ( "setTransferHandler" ) );

            // ---------- TREE_LOCK Property ----------

            PropertyDescriptors[ PROPERTY_TREE_LOCK ] = new PropertyDescriptor( "treeLock", // Property Name
                beanClass , // Bean Class
                "getTreeLock" , //getter Method
                    ( null ) );

            // ---------- UI Property ----------

            PropertyDescriptors[ PROPERTY_UI ] = new PropertyDescriptor( "UI", // Property Name
                beanClass , // Bean Class
                "getUI" , //getter Method
                ( "setUI" ) );

            // ---------- UI_CLASS_ID Property ----------

            PropertyDescriptors[ PROPERTY_UI_CLASS_ID ] = new PropertyDescriptor( "UIClassID", // Property Name
                beanClass , // Bean Class
                "getUIClassID" , //getter Method
                    ( null ) );

            // ---------- VALID Property ----------

            PropertyDescriptors[ PROPERTY_VALID ] = new PropertyDescriptor( "valid", // Property Name
                beanClass , // Bean Class
                "isValid" , //getter Method
                    ( null ) );

            // ---------- VALIDATE_ROOT Property ----------

            PropertyDescriptors[ PROPERTY_VALIDATE_ROOT ] = new PropertyDescriptor( "validateRoot", // Property Name
                beanClass , // Bean Class
                "isValidateRoot" , //getter Method
                    ( null ) );

            // ---------- VERIFY_INPUT_WHEN_FOCUS_TARGET Property ----------

            PropertyDescriptors[ PROPERTY_VERIFY_INPUT_WHEN_FOCUS_TARGET ] = new PropertyDescriptor( "verifyInputWhenFocusTarget", // Property Name
                beanClass , // Bean Class
                "getVerifyInputWhenFocusTarget" , //getter Method
                ( "setVerifyInputWhenFocusTarget" ) );

            // ---------- VETOABLE_CHANGE_LISTENERS Property ----------

            PropertyDescriptors[ PROPERTY_VETOABLE_CHANGE_LISTENERS ] = new PropertyDescriptor( "vetoableChangeListeners", // Property Name
                beanClass , // Bean Class
                "getVetoableChangeListeners" , //getter Method
                    ( null ) );

            // ---------- VISIBLE Property ----------

            PropertyDescriptors[ PROPERTY_VISIBLE ] = new PropertyDescriptor( "visible", // Property Name
                beanClass , // Bean Class
                "isVisible" , //getter Method
                ( "setVisible" ) );

            // ---------- VISIBLE_RECT Property ----------

            PropertyDescriptors[ PROPERTY_VISIBLE_RECT ] = new PropertyDescriptor( "visibleRect", // Property Name
                beanClass , // Bean Class
                "getVisibleRect" , //getter Method
                    ( null ) );

            // ---------- WIDTH Property ----------

            PropertyDescriptors[ PROPERTY_WIDTH ] = new PropertyDescriptor( "width", // Property Name
                beanClass , // Bean Class
                "getWidth" , //getter Method
                    ( null ) );

            // ---------- X Property ----------

            PropertyDescriptors[ PROPERTY_X ] = new PropertyDescriptor( "x", // Property Name
                beanClass , // Bean Class
                "getX" , //getter Method
                    ( null ) );

            // ---------- Y Property ----------

            PropertyDescriptors[ PROPERTY_Y ] = new PropertyDescriptor( "y", // Property Name
                beanClass , // Bean Class
                "getY" , //getter Method
                    ( null ) );
        } catch ( IntrospectionException e ) {
            // After a failure, the slot that threw and every later slot stay null, and the array
            // is still returned. For example, a failure at PROPERTY_MONEDA (66) leaves slots 66
            // through 102 null, while 0 through 65 are filled.
            e.printStackTrace();
        }

        // A new array is built on every call, so a caller that changes the returned array does not
        // affect later calls.
        return PropertyDescriptors;
    }

    // Access the array of EventSetDescriptor objects.
    private static EventSetDescriptor[] createEventSetDescriptors() {
        // 13 slots, from EVENT_VETOABLE_CHANGE_LISTENER + 1 = 12 + 1.
        EventSetDescriptor[] EventSetDescriptors = new EventSetDescriptor[ ( EVENT_VETOABLE_CHANGE_LISTENER + 1) ];

        // Each EventSetDescriptor checks that every listed method name exists on the listener
        // interface, and that the add and remove methods exist on beanClass. Any missing name
        // throws IntrospectionException.
        try {
            // ---------- ancestorListener EventSet ----------

            EventSetDescriptors[ EVENT_ANCESTOR_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "ancestorListener", // Event Set Name
                    AncestorListener.class, // Listener Type Class
                    new java.lang.String[] { "ancestorAdded", "ancestorRemoved", "ancestorMoved" }, // Listener Methods
                    "addAncestorListener", // add Listener Method
                    "removeAncestorListener" // Remove Listener Method
                );

            // ---------- componentListener EventSet ----------

            EventSetDescriptors[ EVENT_COMPONENT_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "componentListener", // Event Set Name
                    ComponentListener.class, // Listener Type Class
                    new java.lang.String[] { "componentResized", "componentMoved", "componentShown", "componentHidden" }, // Listener Methods
                    "addComponentListener", // add Listener Method
                    "removeComponentListener" // Remove Listener Method
                );

            // ---------- containerListener EventSet ----------

            EventSetDescriptors[ EVENT_CONTAINER_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "containerListener", // Event Set Name
                    ContainerListener.class, // Listener Type Class
                    new java.lang.String[] { "componentAdded", "componentRemoved" }, // Listener Methods
                    "addContainerListener", // add Listener Method
                    "removeContainerListener" // Remove Listener Method
                );

            // ---------- focusListener EventSet ----------

            EventSetDescriptors[ EVENT_FOCUS_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "focusListener", // Event Set Name
                    FocusListener.class, // Listener Type Class
                    new java.lang.String[] { "focusGained", "focusLost" }, // Listener Methods
                    "addFocusListener", // add Listener Method
                    "removeFocusListener" // Remove Listener Method
                );

            // ---------- hierarchyBoundsListener EventSet ----------

            EventSetDescriptors[ EVENT_HIERARCHY_BOUNDS_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "hierarchyBoundsListener", // Event Set Name
                    HierarchyBoundsListener.class, // Listener Type Class
                    new java.lang.String[] { "ancestorMoved", "ancestorResized" }, // Listener Methods
                    "addHierarchyBoundsListener", // add Listener Method
                    "removeHierarchyBoundsListener" // Remove Listener Method
                );

            // ---------- hierarchyListener EventSet ----------

            EventSetDescriptors[ EVENT_HIERARCHY_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "hierarchyListener", // Event Set Name
                    HierarchyListener.class, // Listener Type Class
                    new java.lang.String[] { "hierarchyChanged" }, // Listener Methods
                    "addHierarchyListener", // add Listener Method
                    "removeHierarchyListener" // Remove Listener Method
                );

            // ---------- inputMethodListener EventSet ----------

            EventSetDescriptors[ EVENT_INPUT_METHOD_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "inputMethodListener", // Event Set Name
                    InputMethodListener.class, // Listener Type Class
                    new java.lang.String[] { "inputMethodTextChanged", "caretPositionChanged" }, // Listener Methods
                    "addInputMethodListener", // add Listener Method
                    "removeInputMethodListener" // Remove Listener Method
                );

            // ---------- keyListener EventSet ----------

            EventSetDescriptors[ EVENT_KEY_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "keyListener", // Event Set Name
                    KeyListener.class, // Listener Type Class
                    new java.lang.String[] { "keyTyped", "keyPressed", "keyReleased" }, // Listener Methods
                    "addKeyListener", // add Listener Method
                    "removeKeyListener" // Remove Listener Method
                );

            // ---------- mouseListener EventSet ----------

            EventSetDescriptors[ EVENT_MOUSE_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "mouseListener", // Event Set Name
                    MouseListener.class, // Listener Type Class
                    new java.lang.String[] { "mouseClicked", "mousePressed", "mouseReleased", "mouseEntered", "mouseExited" }, // Listener Methods
                    "addMouseListener", // add Listener Method
                    "removeMouseListener" // Remove Listener Method
                );

            // ---------- mouseMotionListener EventSet ----------

            EventSetDescriptors[ EVENT_MOUSE_MOTION_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "mouseMotionListener", // Event Set Name
                    MouseMotionListener.class, // Listener Type Class
                    new java.lang.String[] { "mouseDragged", "mouseMoved" }, // Listener Methods
                    "addMouseMotionListener", // add Listener Method
                    "removeMouseMotionListener" // Remove Listener Method
                );

            // ---------- mouseWheelListener EventSet ----------

            EventSetDescriptors[ EVENT_MOUSE_WHEEL_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "mouseWheelListener", // Event Set Name
                    MouseWheelListener.class, // Listener Type Class
                    new java.lang.String[] { "mouseWheelMoved" }, // Listener Methods
                    "addMouseWheelListener", // add Listener Method
                    "removeMouseWheelListener" // Remove Listener Method
                );

            // ---------- propertyChangeListener EventSet ----------

            EventSetDescriptors[ EVENT_PROPERTY_CHANGE_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "propertyChangeListener", // Event Set Name
                    PropertyChangeListener.class, // Listener Type Class
                    new java.lang.String[] { "propertyChange" }, // Listener Methods
                    "addPropertyChangeListener", // add Listener Method
                    "removePropertyChangeListener" // Remove Listener Method
                );

            // ---------- vetoableChangeListener EventSet ----------

            EventSetDescriptors[ EVENT_VETOABLE_CHANGE_LISTENER ] = new EventSetDescriptor( beanClass, // Bean Class
                "vetoableChangeListener", // Event Set Name
                    VetoableChangeListener.class, // Listener Type Class
                    new java.lang.String[] { "vetoableChange" }, // Listener Methods
                    "addVetoableChangeListener", // add Listener Method
                    "removeVetoableChangeListener" // Remove Listener Method
                );
        } catch ( IntrospectionException e ) {
            // Failures behave as in the property array: the failing slot and all after it stay
            // null, and the array is returned anyway.
            e.printStackTrace();
        }

        // Rebuilt on every call, like the property array.
        return EventSetDescriptors;
    }

    // Access the array of MethodDescriptor objects.
    private static MethodDescriptor[] createMethodDescriptors() {
        // An empty array, rather than the null that SimpleBeanInfo returns, tells the Introspector
        // that LookupPanel exposes no methods, instead of asking it to discover them by
        // reflection.
        MethodDescriptor[] MethodDescriptors = new MethodDescriptor[ 0 ];

        return MethodDescriptors;
    }

    // The cached icon images of the bean.
    private static Image iconImage1 = null;
    /**
     * Static caches shared by every CurrencyBeanInfo instance. Each stays null until getIcon first
     * loads the matching image.
     */
    private static Image iconImage2 = null;
    private static Image iconImage3 = null;
    private static Image iconImage4 = null;

    // The image file names of the bean icons.
    private static String iconName1 = null;
    /**
     * Names and images pair by number, following getIcon: 1 is the 16x16 color icon, 2 the 32x32
     * color, 3 the 16x16 mono and 4 the 32x32 mono. A null name means that icon type has no image.
     */
    private static String iconName2 = null;
    private static String iconName3 = null;
    private static String iconName4 = null;

    // The index to the default Property for this bean.
    // If there is none, set it to -1.
    private static final int DEFAULT_PROPERTY_INDEX = -1;

    // The index to the default event for this bean.
    // If there is none, set it to -1.
    private static final int DEFAULT_EVENT_INDEX = -1;

    // This method access the array of PropertyDescriptors.
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Returning a non-null array makes these descriptors the property list, instead of
        // properties derived from LookupPanel's method names.
        return createPropertyDescriptors();
    }

    // This method access the JavaBean's BeanDescriptor information.
    public BeanDescriptor getBeanDescriptor() {
        // A fresh BeanDescriptor is made on each call.
        return createBeanDescriptor();
    }

    // This method access the array of EventSetDescriptors.
    public EventSetDescriptor[] getEventSetDescriptors() {
        // Returning non-null here makes these 13 event sets the complete list for LookupPanel.
        return createEventSetDescriptors();
    }

    // This method access the array of MethodDescriptors.
    public MethodDescriptor[] getMethodDescriptors() {
        // Always an empty array; see createMethodDescriptors.
        return createMethodDescriptors();
    }

    // Returns the index to the default Property for this bean.
    // Returns -1 if there is none.
    public int getDefaultPropertyIndex() {
        // Any other value must be a valid slot in getPropertyDescriptors, 0 through 102, or -1 for
        // none.
        return DEFAULT_PROPERTY_INDEX;
    }

    // Returns the index to the default event for this bean.
    // Returns -1 if there is none.
    public int getDefaultEventIndex() {
        // Any other value must be a valid slot in getEventSetDescriptors, 0 through 12, or -1 for
        // none.
        return DEFAULT_EVENT_INDEX;
    }

    // This method returns an image object that can be used to
    // represent the bean in toolboxes, toolbars, etc.
    public Image getIcon( int iconType ) {
        // Each case returns null while its name is null; otherwise it loads the image once and
        // then returns the cached copy.
        switch( iconType ) {
            case BeanInfo.ICON_COLOR_16x16:
                // With no file name set for this type there is nothing to load, so there is no
                // icon.
                if( iconName1 == null) {
                    return null;
                } else {
                    if( iconImage1 == null ) {
                        // SimpleBeanInfo.loadImage resolves the name as a resource relative to
                        // this class. If it returns null the cache stays null, and the next call
                        // tries to load it again.
                        iconImage1 = loadImage( iconName1 );
                    }
                    
                    return iconImage1;
                }
            case BeanInfo.ICON_COLOR_32x32:
                if( iconName2 == null) {
                    return null;
                } else {
                    if( iconImage2 == null ) {
                        iconImage2 = loadImage( iconName2 );
                    }
                    
                    return iconImage2;
                }
            case BeanInfo.ICON_MONO_16x16:
                if( iconName3 == null) {
                    return null;
                } else {
                    if( iconImage3 == null ) {
                        iconImage3 = loadImage( iconName3 );
                    }
                    
                    return iconImage3;
                }
            case BeanInfo.ICON_MONO_32x32:
                if( iconName4 == null) {
                    return null;
                } else {
                    if( iconImage4 == null ) {
                        iconImage4 = loadImage( iconName4 );
                    }
                    
                    return iconImage4;
                }
            // Any iconType other than the four BeanInfo constants has no image.
            default:
                return null;
        }
    }

}
