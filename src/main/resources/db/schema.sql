-- BS POS: builds a new database from nothing (tables, keys and the seed rows of a new install).

-- psql -v ON_ERROR_STOP=1 -d <database> -f schema.sql


-- Parametros del sistema: version del programa y de la estructura de la base de datos
CREATE TABLE system_param (
    version_sys integer NOT NULL,
    version_db integer NOT NULL
);

CREATE TABLE empresa (
    id serial PRIMARY KEY,
    nombre varchar(200) NOT NULL,
    representante varchar(200),
    telefono varchar(40),
    email varchar(120),
    ciudad varchar(120),
    estado varchar(120),
    rfcs_id integer,
    impresion_venta varchar(20) NOT NULL DEFAULT 'ticket',
    impresion_apartado varchar(20) NOT NULL DEFAULT 'ticket',
    copias_traspaso integer NOT NULL DEFAULT 1,
    decimales_precio integer NOT NULL DEFAULT 2,
    pagare varchar(20) NOT NULL DEFAULT 'one',
    tipo_precio varchar(20) NOT NULL DEFAULT 'manual',
    genera_orden_entrega boolean NOT NULL DEFAULT false,
    genera_plan_financiamiento boolean NOT NULL DEFAULT false,
    imprime_plan_financiamiento boolean NOT NULL DEFAULT false,
    imprime_pagare boolean NOT NULL DEFAULT false,
    dias_tolerancia_credito integer NOT NULL DEFAULT 0,
    dias_vigencia_devolucion integer,
    dias_vigencia_cancelacion integer,
    dias_vigencia_apartado integer NOT NULL DEFAULT 30,
    enganche_credito numeric(16,4) NOT NULL DEFAULT 0,
    enganche_apartado numeric(16,4) NOT NULL DEFAULT 0,
    cargo_prenda numeric(16,4) NOT NULL DEFAULT 0,
    interes_moratorio numeric(16,4) NOT NULL DEFAULT 0,
    cargo_documento_vencido numeric(16,4) NOT NULL DEFAULT 0,
    cargo_cancelacion_apartado numeric(16,4) NOT NULL DEFAULT 0,
    cargo_cancelacion_venta numeric(16,4) NOT NULL DEFAULT 0,
    respaldo_automatico boolean NOT NULL DEFAULT false,
    ruta_respaldo varchar(500),
    selecciona_categoria boolean NOT NULL DEFAULT false,
    enganche_apartado_obligatorio boolean NOT NULL DEFAULT false,
    dias_alerta integer NOT NULL DEFAULT 0,
    copias_traspaso_ruta integer NOT NULL DEFAULT 1,
    fecha_contrato date,
    numero_contrato varchar(60),
    refrendo integer,
    modifica_folio boolean NOT NULL DEFAULT false,
    modifica_fecha boolean NOT NULL DEFAULT false,
    cancela_por_usuario boolean NOT NULL DEFAULT false,
    genera_comanda boolean NOT NULL DEFAULT false,
    asistencia varchar(30) NOT NULL DEFAULT 'sunday to saturday',
    impresion_pedido varchar(20) NOT NULL DEFAULT 'ticket',
    mayusculas boolean NOT NULL DEFAULT false,
    decimales_cantidad integer NOT NULL DEFAULT 2,
    impresion_cotizacion varchar(20) NOT NULL DEFAULT 'ticket',
    numero_respaldos integer NOT NULL DEFAULT 5
);

CREATE TABLE sucursal (
    id serial PRIMARY KEY,
    nombre varchar(120) NOT NULL,
    empresa_id integer
);

CREATE TABLE grupo_de_usuario (
    id serial PRIMARY KEY,
    nombre varchar(120) NOT NULL
);

-- Programas (rutas del menu) y autorizaciones
CREATE TABLE programa (
    id serial PRIMARY KEY,
    nombre varchar(200) NOT NULL UNIQUE,
    tipo varchar(20) NOT NULL
);

CREATE TABLE grupo_de_usuario_programa (
    grupo_de_usuario_id integer NOT NULL,
    programa_id integer NOT NULL,
    PRIMARY KEY (grupo_de_usuario_id, programa_id)
);

CREATE TABLE usuario (
    id serial PRIMARY KEY,
    usuario varchar(60) NOT NULL UNIQUE,
    nombre varchar(120),
    contrasena varchar(64),
    estatus varchar(20) NOT NULL DEFAULT 'active',
    grupo_de_usuario_id integer,
    sucursal_id integer
);

CREATE TABLE sesion (
    id serial PRIMARY KEY,
    usuario_id integer NOT NULL,
    sucursal_id integer,
    estatus varchar(20) NOT NULL,
    terminal integer,
    fecha_inicio timestamp NOT NULL DEFAULT now(),
    ultimo_acceso timestamp
);

-- Pantallas abiertas en cada sesion (log de usuarios): la ruta del menu, la entrada y la salida
CREATE TABLE sesion_det (
    id serial PRIMARY KEY,
    sesion_id integer NOT NULL,
    operacion varchar(200) NOT NULL,
    estatus varchar(20) NOT NULL,
    entrada timestamp NOT NULL DEFAULT now(),
    salida timestamp
);

-- Agotados: productos vendidos sin existencia, pendientes de surtir
CREATE TABLE agotado_det (
    id serial PRIMARY KEY,
    producto_id integer NOT NULL,
    sucursal_id integer NOT NULL,
    cantidad numeric(16,4) NOT NULL DEFAULT 0
);

-- Registro de esta instalacion en el portal del proveedor
CREATE TABLE portal_instalacion (
    id serial PRIMARY KEY,
    instalacion_id uuid NOT NULL,
    token varchar(200)
);

CREATE TABLE almacen (
    id serial primary key,
    nombre varchar(255),
    estatus boolean not null default false,
    vende boolean not null default false,
    sucursal_id integer
);

CREATE TABLE almacen_traspaso_det (
    id serial primary key,
    traspaso_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    almacen_origen_id integer,
    almacen_destino_id integer
);

CREATE TABLE apartado (
    id serial primary key,
    fecha timestamp,
    fecha_vencimiento date,
    observacion text,
    estatus varchar(255),
    total numeric(16,4),
    cliente_id integer,
    plan_pago_id integer,
    lista_de_precio_id integer,
    usuario_id integer,
    sucursal_id integer
);

CREATE TABLE apartado_det (
    id serial primary key,
    apartado_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    precio numeric(16,4),
    total numeric(16,4),
    observacion text,
    estatus varchar(255)
);

CREATE TABLE apartado_pago (
    id serial primary key,
    apartado_id integer,
    pago_id integer,
    importe numeric(16,4)
);

CREATE TABLE asistencia (
    id serial primary key,
    empleado_id integer,
    entrada timestamp,
    salida timestamp,
    incidencia varchar(255)
);

CREATE TABLE autorizacion (
    id serial primary key,
    fecha timestamp,
    observacion text,
    estatus varchar(255),
    usuario_id integer
);

CREATE TABLE bebida (
    id serial primary key,
    venta_id integer,
    pedido_id integer,
    fecha timestamp
);

CREATE TABLE boleta (
    id serial primary key,
    folio integer,
    folio_original integer,
    cliente_id integer,
    categoria_id integer,
    ubicacion_id integer,
    plazo integer,
    estatus varchar(255),
    fecha timestamp,
    fecha_vencimiento date,
    fecha_comercializacion date,
    fecha_enajenacion timestamp,
    fecha_venta timestamp,
    fecha_pago timestamp,
    prestamo numeric(16,4),
    interes numeric(16,4),
    almacenaje numeric(16,4),
    gastos numeric(16,4),
    iva numeric(16,4),
    total numeric(16,4),
    importe_adeudo numeric(16,4),
    importe_pagado numeric(16,4),
    precio_venta numeric(16,4),
    comprador varchar(255),
    venta_id integer,
    usuario_id integer,
    sucursal_id integer
);

CREATE TABLE boleta_det (
    id serial primary key,
    boleta_id integer,
    descripcion text,
    avaluo numeric(16,4),
    prestamo numeric(16,4),
    precio numeric(16,4)
);

CREATE TABLE cat_pais (
    id serial primary key,
    clave varchar(255),
    nombre varchar(255),
    predeterminado boolean not null default false
);

CREATE TABLE cat_plan_financiamiento (
    id serial primary key,
    nombre varchar(255),
    plazo_dias integer,
    lista_de_precio_id integer,
    activo boolean not null default false
);

CREATE TABLE cat_reg_impuesto (
    id serial primary key,
    clave varchar(255),
    descripcion varchar(255)
);

CREATE TABLE cat_sat_producto (
    id serial primary key,
    clave varchar(255),
    descripcion text
);

CREATE TABLE cat_sat_um (
    id serial primary key,
    clave varchar(255),
    descripcion text
);

CREATE TABLE cat_uso_cfdi (
    id serial primary key,
    clave varchar(255),
    descripcion varchar(255)
);

CREATE TABLE categoria (
    id serial primary key,
    codigo varchar(255),
    nombre varchar(255),
    activo boolean not null default false,
    destacada boolean not null default false,
    categoria_padre_id integer
);

CREATE TABLE cheque (
    id serial primary key,
    numero integer,
    banco varchar(255),
    importe numeric(16,4),
    fecha timestamp,
    fecha_cobro date,
    observacion text,
    tipo_tercero varchar(255),
    activo boolean not null default false,
    empresa_id integer
);

CREATE TABLE caja_det (
    id serial primary key,
    fecha timestamp,
    tipo varchar(255),
    estatus varchar(255),
    descripcion text,
    observaciones text,
    forma_de_pago_id integer,
    importe numeric(16,4),
    saldo numeric(16,4),
    referencia_id integer not null default 0,
    envio timestamp,
    envio_aceptado boolean,
    sucursal_traspaso_id integer,
    marcado boolean not null default false,
    usuario_id integer,
    sucursal_id integer
);

CREATE TABLE cliente (
    id serial primary key,
    numero varchar(255),
    nombre varchar(255),
    nombre_completo varchar(255),
    calle varchar(255),
    numero_exterior varchar(255),
    numero_interior varchar(255),
    referencia varchar(255),
    colonia varchar(255),
    localidad varchar(255),
    codigo_postal varchar(255),
    municipio varchar(255),
    poblado varchar(255),
    estado varchar(255),
    cat_pais_id integer,
    email varchar(255),
    telefono varchar(255),
    rfc varchar(255),
    razon_social varchar(255),
    codigo_postal_fiscal varchar(255),
    cat_reg_impuesto_id integer,
    cat_uso_cfdi_id integer,
    persona_moral boolean not null default false,
    enviar_correo boolean not null default false,
    nota text,
    tipo_credito_id integer,
    cliente_estatus_id integer,
    ruta_id integer,
    lista_de_precio_id integer,
    publicidad_id integer,
    limite_credito numeric(16,4),
    saldo numeric(16,4),
    plazo_credito integer,
    enganche numeric(16,4),
    tipo_identificacion varchar(255),
    numero_identificacion varchar(255),
    huella bytea,
    foto bytea,
    activo boolean not null default false,
    sucursal_id integer,
    dias_visita varchar(7)
);

CREATE TABLE cliente_aval (
    id serial primary key,
    cliente_id integer,
    tipo varchar(255),
    aval boolean not null default false,
    nombre varchar(255),
    direccion varchar(255),
    colonia varchar(255),
    delegacion varchar(255),
    poblacion varchar(255),
    codigo_postal varchar(255),
    parentesco varchar(255),
    celular varchar(255),
    telefono varchar(255),
    nota text,
    trabajo_empresa varchar(255),
    trabajo_direccion varchar(255),
    trabajo_telefono varchar(255),
    trabajo_puesto varchar(255),
    trabajo_sueldo numeric(16,4),
    credito_empresa varchar(255),
    credito_direccion varchar(255),
    credito_telefono varchar(255),
    credito_importe numeric(16,4),
    activo boolean not null default false
);

CREATE TABLE cliente_devolucion_det (
    id serial primary key,
    venta_det_id integer,
    cantidad numeric(16,4),
    total numeric(16,4),
    fecha timestamp,
    usuario_id integer
);

CREATE TABLE cliente_estatus (
    id serial primary key,
    nombre varchar(255),
    contado boolean not null default false,
    credito boolean not null default false,
    activo boolean not null default false
);

CREATE TABLE cliente_log (
    id serial primary key,
    cliente_id integer,
    fecha timestamp,
    campo varchar(255),
    valor text,
    valor_nuevo text,
    usuario_id integer
);

CREATE TABLE cliente_nota_cargo (
    id serial primary key,
    folio integer,
    fecha timestamp,
    descripcion text,
    importe numeric(16,4),
    aplicado numeric(16,4),
    estatus varchar(255),
    tipo varchar(255),
    manual boolean not null default false,
    cliente_id integer,
    usuario_id integer,
    sucursal_id integer,
    empresa_id integer
);

CREATE TABLE cliente_nota_cargo_aplicado (
    id serial primary key,
    cliente_nota_cargo_id integer,
    cliente_nota_credito_id integer,
    pago_id integer,
    forma_de_pago_id integer,
    factura_id integer,
    empresa_id integer,
    fecha timestamp,
    importe numeric(16,4)
);

CREATE TABLE cliente_nota_credito (
    id serial primary key,
    folio integer,
    fecha timestamp,
    descripcion text,
    importe numeric(16,4),
    aplicado numeric(16,4),
    estatus varchar(255),
    tipo varchar(255),
    manual boolean not null default false,
    cliente_id integer,
    usuario_id integer,
    apartado_id integer,
    pago_id integer,
    forma_de_pago_id integer,
    factura_id integer,
    sucursal_id integer,
    empresa_id integer
);

CREATE TABLE cliente_solicitud (
    id serial primary key,
    cliente_id integer,
    fecha date,
    cat_plan_financiamiento_id integer,
    periodo varchar(255),
    compra numeric(16,4),
    enganche numeric(16,4),
    estado_civil varchar(255),
    sexo varchar(255),
    escolaridad varchar(255),
    fecha_nacimiento date,
    curp varchar(255),
    habitantes integer,
    habitantes_que_trabajan integer,
    anios_residencia integer,
    dependientes integer,
    forma_residencia varchar(255),
    empresa varchar(255),
    empresa_direccion varchar(255),
    empresa_telefono varchar(255),
    puesto varchar(255),
    antiguedad varchar(255),
    tipo_pago varchar(255),
    sueldo numeric(16,4),
    otros_ingresos numeric(16,4)
);

CREATE TABLE compra (
    id serial primary key,
    ticket integer,
    fecha timestamp,
    estatus varchar(255),
    condicion_pago varchar(255),
    observacion text,
    total numeric(16,4),
    pagado numeric(16,4),
    impreso boolean not null default false,
    proveedor_id integer,
    usuario_id integer,
    empresa_id integer,
    sucursal_id integer
);

CREATE TABLE compra_det (
    id serial primary key,
    compra_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    precio numeric(16,4),
    precio_costo numeric(16,4),
    factor numeric(16,4),
    total numeric(16,4),
    devuelto numeric(16,4)
);

CREATE TABLE compra_pago_proveedor (
    id serial primary key,
    compra_id integer,
    pago_proveedor_id integer,
    importe numeric(16,4)
);

CREATE TABLE cotizacion (
    id serial primary key,
    numero integer,
    fecha timestamp,
    fecha_vencimiento date,
    estatus varchar(255),
    observacion text,
    detalle_cliente varchar(255),
    cliente_id integer,
    plan_pago_id integer,
    plazo_id integer,
    lista_de_precio_id integer,
    usuario_id integer,
    sucursal_id integer
);

CREATE TABLE cotizacion_det (
    id serial primary key,
    cotizacion_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    cantidad_cotizada numeric(16,4),
    precio numeric(16,4),
    total numeric(16,4),
    observacion text
);

CREATE TABLE departamento (
    id serial primary key,
    nombre varchar(255),
    departamento_padre_id integer
);

CREATE TABLE embarque (
    id serial primary key,
    venta_id integer,
    fecha_entrega timestamp,
    nota text
);

CREATE TABLE empleado (
    id serial primary key,
    nombre varchar(255),
    direccion varchar(255),
    colonia varchar(255),
    localidad varchar(255),
    municipio varchar(255),
    codigo_postal varchar(255),
    telefono varchar(255),
    email varchar(255),
    rfc varchar(255),
    curp varchar(255),
    sueldo numeric(16,4),
    infonavit numeric(16,4),
    fecha_ingreso date,
    huella bytea,
    puesto_id integer,
    activo boolean not null default false,
    sucursal_id integer,
    estado varchar(255),
    contrasena varchar(64)
);

CREATE TABLE empleado_prestacion (
    id serial primary key,
    empleado_id integer,
    tipo varchar(255),
    fecha_alta timestamp,
    fecha_inicio date,
    fecha_fin date,
    importe numeric(16,4),
    usuario_id integer
);

CREATE TABLE empleado_trabajo (
    id serial primary key,
    empleado_id integer,
    fecha date,
    descripcion text,
    importe numeric(16,4),
    usuario_id integer
);

CREATE TABLE entrega (
    id serial primary key,
    fecha timestamp,
    entregado boolean not null default false,
    venta_id integer,
    sucursal_id integer,
    sucursal_entrega_id integer,
    usuario_id integer,
    usuario_entrega_id integer
);

CREATE TABLE entrega_det (
    id serial primary key,
    entrega_id integer,
    producto_id integer,
    cantidad numeric(16,4)
);

CREATE TABLE envase (
    id serial primary key,
    cliente_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    fecha timestamp,
    tipo varchar(255),
    venta_id integer
);

CREATE TABLE envase_relacion (
    id serial primary key,
    producto_id integer,
    envase_id integer,
    preguntar boolean,
    automatico boolean,
    tara numeric(16,4),
    por_caja boolean not null default false
);

CREATE TABLE etiqueta (
    id serial primary key,
    nombre varchar(255),
    color varchar(255),
    activo boolean not null default false
);

CREATE TABLE factor (
    id serial primary key,
    producto_padre_id integer,
    producto_hijo_id integer,
    factor numeric(16,4)
);

CREATE TABLE factura (
    id serial primary key,
    serie varchar(255),
    folio varchar(255),
    uuid varchar(255),
    fecha timestamp,
    total numeric(16,4),
    tipo varchar(255),
    estatus varchar(255),
    pagada boolean not null default false,
    rep boolean not null default false,
    xml bytea,
    acuse bytea,
    cliente_id integer,
    rfcs_emisor_id integer,
    cliente_nota_credito_id integer,
    sucursal_id integer,
    empresa_id integer
);

CREATE TABLE factura_venta (factura_id integer not null, venta_id integer not null, primary key (factura_id, venta_id));

CREATE TABLE factura_pago (factura_id integer not null, pago_id integer not null, primary key (factura_id, pago_id));

CREATE TABLE factura_det (
    id serial primary key,
    factura_id integer,
    producto_id integer,
    clave varchar(255),
    nombre_producto varchar(255),
    descripcion text,
    unidad varchar(255),
    cantidad numeric(16,4),
    precio numeric(16,4),
    total numeric(16,4)
);

-- Entidades FormaDePago .. ProduccionDet (com.fenvolio.propsbs.persist)
CREATE TABLE forma_de_pago (
    id serial primary key,
    alias varchar(255),
    clave varchar(255),
    nombre varchar(255),
    estatus boolean not null default false,
    en_venta boolean not null default false,
    en_nota_credito boolean not null default false,
    en_factura boolean not null default false
);

CREATE TABLE gasto_tipo (
    id serial primary key,
    nombre varchar(255)
);

CREATE TABLE gasto_general (
    id serial primary key,
    fecha timestamp,
    descripcion varchar(255),
    detalle varchar(255),
    importe numeric(16,4),
    estatus varchar(255),
    gasto_tipo_id integer,
    serie varchar(255),
    forma_de_pago_id integer,
    sucursal_id integer,
    usuario_id integer
);

CREATE TABLE gasto_pedido_de_compra (
    id serial primary key,
    fecha timestamp,
    descripcion varchar(255),
    detalle varchar(255),
    importe numeric(16,4),
    estatus varchar(255),
    pedido_de_compra_id integer,
    sucursal_id integer,
    usuario_id integer
);

CREATE TABLE inventario (
    id serial primary key,
    almacen_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    lote varchar(255),
    fecha_elaboracion date,
    caducidad date,
    pedido_de_compra_id integer,
    fecha_entrada timestamp NOT NULL DEFAULT now()
);

CREATE TABLE inventario_det (
    id serial primary key,
    inventario_id integer,
    cantidad numeric(16,4)
);

CREATE TABLE inventario_revision (
    id serial primary key,
    fecha timestamp,
    estatus varchar(255),
    tipo varchar(255),
    sucursal_id integer,
    almacen_id integer,
    observacion varchar(255),
    responsable_id integer
);

CREATE TABLE inventario_revision_det (
    id serial primary key,
    inventario_revision_id integer,
    producto_id integer,
    almacen_id integer,
    cantidad_inventario numeric(16,4),
    cantidad numeric(16,4),
    precio_costo numeric(16,4),
    fecha timestamp
);

CREATE TABLE kardex (
    id serial primary key,
    almacen_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    fecha timestamp,
    tipo varchar(255),
    operacion varchar(255),
    observacion varchar(255)
);

CREATE TABLE kardex_ruta (
    id serial primary key,
    ruta_id integer,
    producto_id integer,
    sucursal_id integer,
    cantidad numeric(16,4),
    fecha timestamp,
    tipo varchar(255)
);

CREATE TABLE kardex_serial (
    id serial primary key,
    kardex_id integer,
    documento varchar(255),
    documento_id integer,
    numero_serie_id integer
);

CREATE TABLE lista_de_precio (
    id serial primary key,
    nombre varchar(255),
    incremento numeric(16,4),
    descuento numeric(16,4),
    activo boolean not null default false,
    requiere_autorizacion boolean not null default false,
    redondeo boolean not null default false
);

CREATE TABLE lista_de_precio_det (
    id serial primary key,
    lista_de_precio_id integer,
    producto_id integer,
    sucursal_id integer,
    importe numeric(16,4),
    porcentaje numeric(16,4),
    precio_fijo numeric(16,4),
    descuento_desde numeric(16,4),
    descuento_importe numeric(16,4),
    descuento_porcentaje numeric(16,4),
    descuento_desde2 numeric(16,4),
    descuento_importe2 numeric(16,4),
    descuento_porcentaje2 numeric(16,4),
    descuento_desde3 numeric(16,4),
    descuento_importe3 numeric(16,4),
    descuento_porcentaje3 numeric(16,4)
);

CREATE TABLE lista_de_precio_det_log (
    id serial primary key,
    lista_de_precio_det_id integer,
    fecha timestamp,
    campo varchar(255),
    valor varchar(255),
    valor_nuevo varchar(255),
    usuario_id integer
);

CREATE TABLE marca (
    id serial primary key,
    nombre varchar(255)
);

CREATE TABLE membresia_tipo (
    id serial primary key,
    nombre varchar(255),
    tipo varchar(255),
    activo boolean not null default false,
    precio numeric(16,4),
    visitas integer,
    dias_vigencia integer
);

CREATE TABLE membresia_tipo_recinto (
    id serial primary key,
    membresia_tipo_id integer,
    recinto_id integer
);

CREATE TABLE merma (
    id serial primary key,
    sucursal_id integer,
    usuario_id integer,
    fecha timestamp,
    estatus varchar(255),
    descripcion varchar(255)
);

CREATE TABLE merma_det (
    id serial primary key,
    merma_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    precio_unitario numeric(16,4),
    almacen_id integer,
    inventario_id integer
);

-- Restaurante: meseros (PIN en MD5), mesas, ordenes de mesa o para llevar (sin mesa) con sus renglones, y
-- cuentas (DRAFT, PRINTED, PAID, CANCELED) que agrupan ordenes
CREATE TABLE mesero (
    id serial primary key,
    nombre varchar(120) NOT NULL,
    activo boolean NOT NULL DEFAULT true,
    imprime_cuenta boolean NOT NULL DEFAULT false,
    pin varchar(32),
    empresa_id integer
);

CREATE TABLE mesa (
    id serial primary key,
    nombre varchar(60) NOT NULL,
    sucursal_id integer NOT NULL references sucursal(id)
);

CREATE TABLE cuenta (
    id serial primary key,
    mesa_id integer references mesa(id),
    mesero_id integer references mesero(id),
    fecha timestamp NOT NULL DEFAULT now(),
    estatus varchar(20) NOT NULL DEFAULT 'DRAFT',
    total numeric(16,4) NOT NULL DEFAULT 0,
    pago numeric(16,4),
    version integer NOT NULL DEFAULT 0
);

CREATE TABLE comanda (
    id serial primary key,
    sucursal_id integer NOT NULL references sucursal(id),
    mesa_id integer references mesa(id),
    mesero_id integer references mesero(id),
    numero integer NOT NULL,
    fecha timestamp NOT NULL DEFAULT now(),
    total numeric(16,4) NOT NULL DEFAULT 0,
    cuenta_id integer references cuenta(id)
);

CREATE TABLE comanda_det (
    id serial primary key,
    comanda_id integer NOT NULL references comanda(id),
    descripcion varchar(200) NOT NULL,
    cantidad numeric(16,4) NOT NULL,
    precio numeric(16,4) NOT NULL
);

CREATE TABLE moneda (
    id serial primary key,
    clave varchar(255),
    nombre varchar(255),
    compra numeric(16,4),
    venta numeric(16,4),
    activo boolean not null default false
);

CREATE TABLE moneda_det (
    id serial primary key,
    moneda_id integer,
    fecha timestamp,
    usuario_id integer,
    sucursal_id integer,
    tipo varchar(255),
    cantidad numeric(16,4),
    total numeric(16,4),
    tomado boolean not null default false
);

CREATE TABLE nomina (
    id serial primary key,
    fecha date,
    empleado_id integer,
    fecha_inicio date,
    fecha_fin date,
    usuario_id integer,
    sucursal_id integer,
    descripcion varchar(255),
    importe numeric(16,4),
    estatus varchar(255)
);

CREATE TABLE nomina_det (
    id serial primary key,
    nomina_id integer,
    descripcion varchar(255),
    tipo varchar(255),
    importe numeric(16,4)
);

CREATE TABLE notificacion (
    id serial primary key,
    fecha timestamp,
    nombre varchar(255),
    descripcion varchar(255),
    usuario_id integer,
    sucursal_id integer,
    nombre_menu varchar(255),
    transaccion_id integer
);

-- Las notificaciones que cada usuario ya leyo
CREATE TABLE notificacion_leida (
    notificacion_id integer not null references notificacion(id),
    usuario_id integer not null references usuario(id),
    fecha timestamp,
    primary key (notificacion_id, usuario_id)
);

CREATE TABLE ofertas (
    id serial primary key,
    nombre varchar(255),
    fecha_inicio timestamp,
    fecha_fin timestamp,
    indefinida boolean not null default false,
    observacion varchar(255),
    estatus varchar(255),
    descuento numeric(16,4),
    descuento_dos numeric(16,4),
    lista_de_precio_id integer,
    sucursal_id integer
);

CREATE TABLE ofertas_det (
    id serial primary key,
    ofertas_id integer,
    producto_id integer,
    descuento numeric(16,4),
    descuento_dos numeric(16,4),
    maximo numeric(16,4),
    con_descuento numeric(16,4)
);

CREATE TABLE pac (
    id serial primary key,
    usuario varchar(255),
    contrasena varchar(255)
);

-- Ordenes de proceso del taller: articulos (con la etapa en que van), sus procesos y fotos
CREATE TABLE orden_proceso (
    id serial primary key,
    fecha timestamp,
    fecha_entrega timestamp,
    cliente_id integer,
    crea_uid integer,
    sucursal_id integer,
    estatus varchar(20) NOT NULL DEFAULT 'PENDING',
    total numeric(16,4) NOT NULL DEFAULT 0,
    pagado numeric(16,4) NOT NULL DEFAULT 0
);

CREATE TABLE orden_proceso_det (
    id serial primary key,
    orden_proceso_id integer NOT NULL,
    producto_id integer,
    proceso_id integer,
    cantidad numeric(16,4),
    precio numeric(16,4),
    ancho numeric(16,4),
    alto numeric(16,4),
    observacion text
);

CREATE TABLE orden_proceso_det_proceso (
    id serial primary key,
    orden_proceso_det_id integer NOT NULL,
    proceso_id integer,
    cantidad numeric(16,4),
    costo numeric(16,4),
    observacion text,
    supervisado boolean NOT NULL DEFAULT false
);

CREATE TABLE orden_proceso_imagen (
    id serial primary key,
    orden_proceso_id integer NOT NULL,
    imagen bytea
);

CREATE TABLE pago (
    id serial primary key,
    fecha timestamp,
    tipo varchar(255),
    folio integer,
    concepto varchar(255),
    total numeric(16,4),
    cliente_id integer,
    empresa_id integer,
    sucursal_id integer,
    usuario_id integer,
    electronico boolean,
    fecha_cancelacion timestamp
);

CREATE TABLE pago_prestamo_empleado (
    id serial primary key,
    prestamo_empleado_id integer,
    fecha timestamp,
    importe numeric(16,4),
    usuario_id integer
);

CREATE TABLE pago_proveedor (
    id serial primary key,
    fecha timestamp,
    tipo varchar(255),
    total numeric(16,4),
    observacion varchar(255),
    proveedor_id integer,
    empresa_id integer,
    forma_de_pago_id integer,
    sucursal_id integer,
    usuario_id integer,
    fecha_cancelacion timestamp
);

CREATE TABLE pedido (
    id serial primary key,
    fecha timestamp,
    fecha_surtido timestamp,
    fecha_entrega timestamp,
    numero integer,
    cliente_id integer,
    sucursal_id integer,
    crea_uid integer,
    empleado_id integer,
    referencia varchar(255),
    observacion varchar(255),
    estatus varchar(255)
);

CREATE TABLE pedido_det (
    id serial primary key,
    pedido_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    precio numeric(16,4),
    observacion varchar(255),
    surtido boolean not null default false
);

CREATE TABLE pedido_de_compra (
    id serial primary key,
    fecha timestamp,
    descripcion varchar(255),
    tipo varchar(255),
    estatus varchar(255),
    serie varchar(255),
    usuario_id integer,
    proveedor_id integer,
    sucursal_id integer,
    iva_incluido boolean not null default false,
    ieps_incluido boolean not null default false,
    descuento numeric(16,4),
    bloqueado boolean not null default false
);

CREATE TABLE pedido_de_compra_det (
    id serial primary key,
    pedido_de_compra_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    cantidad_solicitada numeric(16,4),
    precio numeric(16,4),
    costo numeric(16,4),
    factor numeric(16,4),
    lote varchar(255),
    fecha_elaboracion date,
    caducidad date,
    observacion varchar(255),
    credito boolean not null default false,
    proveedor_id integer
);

CREATE TABLE pedido_de_compra_det_revision (
    id serial primary key,
    pedido_de_compra_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    fecha timestamp,
    usuario_id integer
);

CREATE TABLE pedido_de_compra_presupuesto (
    id serial primary key,
    pedido_de_compra_id integer,
    observacion varchar(255),
    importe numeric(16,4)
);

CREATE TABLE peso (
    id serial primary key,
    fecha timestamp,
    cliente_id integer,
    sucursal_id integer,
    observacion text,
    tara numeric(16,4),
    estatus varchar(20) NOT NULL DEFAULT 'open'
);

CREATE TABLE peso_det (
    id serial primary key,
    peso_id integer,
    producto_id integer,
    envases numeric(16,4),
    bruto numeric(16,4),
    limpio numeric(16,4),
    promedio numeric(16,4),
    precio numeric(16,4),
    tara numeric(16,4),
    observacion text,
    almacen_id integer
);

CREATE TABLE plan_financiamiento (
    id serial primary key,
    periodo varchar(255),
    cortes integer,
    dias_plazo integer,
    pago numeric(16,4),
    importe numeric(16,4),
    enganche numeric(16,4),
    planeado numeric(16,4),
    fecha timestamp,
    fecha_inicio date,
    fecha_fin date,
    venta_id integer
);

CREATE TABLE plan_financiamiento_det (
    id serial primary key,
    plan_financiamiento_id integer,
    numero integer,
    fecha date,
    capital numeric(16,4),
    capital_real numeric(16,4),
    pago numeric(16,4),
    pago_acumulado numeric(16,4),
    pagado numeric(16,4),
    pago_vencido numeric(16,4),
    interes numeric(16,4)
);

CREATE TABLE plan_pago (
    id serial primary key,
    periodo varchar(255),
    cortes integer,
    dias_plazo integer,
    pago numeric(16,4),
    importe numeric(16,4),
    enganche numeric(16,4),
    planeado numeric(16,4),
    fecha timestamp,
    fecha_inicio date,
    fecha_fin date
);

CREATE TABLE plan_pago_det (
    id serial primary key,
    plan_pago_id integer,
    numero integer,
    fecha date,
    capital numeric(16,4),
    capital_real numeric(16,4),
    pago numeric(16,4),
    pago_acumulado numeric(16,4),
    pagado numeric(16,4),
    pago_vencido numeric(16,4),
    interes numeric(16,4)
);

CREATE TABLE plazo (
    id serial primary key,
    nombre varchar(255),
    activo boolean not null default false,
    iva numeric(16,4),
    interes numeric(16,4),
    dias_plazo integer,
    dias_comercializacion integer,
    valor_comercial numeric(16,4),
    gastos numeric(16,4),
    gasto numeric(16,4),
    gasto_iva numeric(16,4),
    almacenaje numeric(16,4),
    almacenaje2 numeric(16,4),
    almacenaje_iva numeric(16,4),
    interes_moratorio numeric(16,4),
    interes_moratorio2 numeric(16,4),
    costo_anual_total numeric(16,4),
    costo_mensual_total numeric(16,4),
    costo_diario_total numeric(16,4),
    tasa_interes_anual numeric(16,4),
    comision_almacenaje numeric(16,4),
    avaluo numeric(16,4),
    comercializacion numeric(16,4),
    reposicion_contrato numeric(16,4),
    empeno numeric(16,4),
    administracion numeric(16,4)
);

CREATE TABLE prestamo_empleado (
    id serial primary key,
    fecha timestamp,
    usuario_id integer,
    empleado_id integer,
    sucursal_id integer,
    concepto varchar(255),
    importe numeric(16,4),
    forma_de_pago_id integer,
    estatus varchar(255)
);

CREATE TABLE produccion (
    id serial primary key,
    tipo varchar(255),
    estatus varchar(255),
    fecha timestamp,
    fecha_vencimiento date,
    caducidad date,
    lote varchar(255),
    produccion_orden_id integer,
    usuario_id integer,
    sucursal_id integer
);

CREATE TABLE produccion_det (
    id serial primary key,
    produccion_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    costo numeric(16,4)
);

-- Entidades de la parte 3 (ProduccionDetComp .. VentaPago) y columnas de usuario, sucursal, programa

CREATE TABLE produccion_orden (
    id serial primary key,
    fecha timestamp,
    folio integer,
    tipo varchar(40),
    usuario_id integer,
    observacion text,
    estatus varchar(40),
    produccion_id integer,
    sucursal_id integer
);

CREATE TABLE produccion_orden_det (
    id serial primary key,
    produccion_orden_id integer,
    producto_id integer,
    cantidad numeric(16,4)
);

CREATE TABLE produccion_orden_det_comp (
    id serial primary key,
    produccion_orden_det_id integer,
    producto_id integer,
    cantidad numeric(16,4)
);

CREATE TABLE produccion_det_comp (
    id serial primary key,
    produccion_det_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    costo numeric(16,4)
);

CREATE TABLE publicidad (
    id serial primary key,
    nombre varchar(255),
    activo boolean not null default false
);

CREATE TABLE talla (
    id serial primary key,
    nombre varchar(255),
    activo boolean not null default false
);

CREATE TABLE tipo_credito (
    id serial primary key,
    nombre varchar(255),
    activo boolean not null default false,
    limite numeric(16,4),
    dias integer
);

CREATE TABLE reglas_descuento (
    id serial primary key,
    nombre varchar(255),
    activo boolean not null default false,
    lista_de_precio_id integer,
    meses integer,
    proporcional boolean not null default false
);

CREATE TABLE recinto (
    id serial primary key,
    nombre varchar(255),
    activo boolean not null default false
);

CREATE TABLE puesto (
    id serial primary key,
    nombre varchar(255),
    tipo_salario varchar(40),
    activo boolean not null default false,
    lugar varchar(255),
    salario numeric(16,4),
    bono_puntualidad numeric(16,4),
    bono_productividad numeric(16,4),
    paga_descanso boolean not null default false,
    horas_laborales integer,
    dias_laborales integer,
    salario_hora_extra numeric(16,4),
    salario_dia_extra numeric(16,4),
    prima_dominical boolean not null default false,
    tolerancia integer,
    horas_comida numeric(16,4),
    segunda_entrada boolean not null default false,
    hora_entrada time,
    hora_salida time,
    segunda_hora_entrada time,
    segunda_hora_salida time
);

CREATE TABLE puesto_bono_dia (
    id serial primary key,
    puesto_id integer,
    dia smallint,
    bono varchar(255)
);

CREATE TABLE unidad_m (
    id serial primary key,
    codigo varchar(40),
    nombre varchar(255),
    activo boolean not null default false,
    caja boolean not null default false,
    marca boolean not null default false,
    solo_lectura boolean not null default false,
    cat_sat_um_id integer
);

CREATE TABLE ruta (
    id serial primary key,
    nombre varchar(255),
    descripcion varchar(255),
    telefono varchar(255),
    activo boolean,
    copias_venta integer,
    leer_codigo_cliente boolean
);

CREATE TABLE ruta_visita (
    id serial primary key,
    nombre varchar(255),
    ruta_id integer,
    activo boolean not null default false,
    periodo varchar(40),
    lunes boolean,
    martes boolean,
    miercoles boolean,
    jueves boolean,
    viernes boolean,
    sabado boolean,
    domingo boolean,
    empresa_id integer
);

CREATE TABLE ruta_visita_det (
    id serial primary key,
    ruta_visita_id integer,
    cliente_id integer,
    prioridad integer
);

CREATE TABLE ruta_calendario_det (
    id serial primary key,
    ruta_id integer,
    fecha date,
    prioridad integer,
    hora_visita time,
    cliente_id integer,
    usuario_id integer
);

CREATE TABLE socio (
    id serial primary key,
    nombre varchar(255),
    activo boolean not null default false,
    calle varchar(255),
    num_exterior varchar(255),
    num_interior varchar(255),
    referencia varchar(255),
    colonia varchar(255),
    localidad varchar(255),
    codigo_postal varchar(255),
    municipio varchar(255),
    estado varchar(255),
    cat_pais_id integer,
    telefono varchar(255),
    movil varchar(255),
    email varchar(255),
    nota text,
    huella bytea,
    foto bytea
);

CREATE TABLE rfcs (
    id serial primary key,
    rfc varchar(40),
    activo boolean,
    razon_social varchar(255),
    cat_reg_impuesto_id integer,
    calle varchar(255),
    num_exterior varchar(255),
    num_interior varchar(255),
    colonia varchar(255),
    localidad varchar(255),
    municipio varchar(255),
    estado varchar(255),
    pais varchar(255),
    codigo_postal varchar(255),
    referencia varchar(255),
    llave bytea,
    certificado bytea,
    contrasena varchar(255),
    anio_aprobacion integer,
    persona_moral boolean
);

CREATE TABLE proveedor (
    id serial primary key,
    nombre varchar(255),
    razon_social varchar(255),
    direccion varchar(255),
    activo boolean not null default false
);

CREATE TABLE proveedor_nota_cargo (
    id serial primary key,
    proveedor_id integer,
    empresa_id integer,
    fecha timestamp,
    monto numeric(16,4),
    monto_pagado numeric(16,4),
    pagada boolean not null default false,
    estatus varchar(40),
    observacion text
);

CREATE TABLE proveedor_nota_credito (
    id serial primary key,
    proveedor_id integer,
    empresa_id integer,
    fecha timestamp,
    monto numeric(16,4),
    monto_pagado numeric(16,4),
    pagada boolean not null default false,
    estatus varchar(40),
    observacion text
);

CREATE TABLE proveedor_devolucion (
    id serial primary key,
    proveedor_id integer,
    sucursal_id integer,
    usuario_id integer,
    fecha timestamp,
    estatus varchar(40),
    total numeric(16,4),
    observacion text
);

CREATE TABLE proveedor_devolucion_det (
    id serial primary key,
    proveedor_devolucion_id integer,
    compra_det_id integer,
    devuelto numeric(16,4),
    total numeric(16,4)
);

CREATE TABLE ubicacion (
    id serial primary key,
    nombre varchar(255),
    activo boolean not null default false,
    sucursal_id integer
);

CREATE TABLE producto_ubicacion (
    id serial primary key,
    producto_id integer,
    ubicacion_id integer
);

CREATE TABLE stock (
    id serial primary key,
    producto_id integer,
    sucursal_id integer,
    minimo numeric(16,4),
    maximo numeric(16,4),
    punto_reorden numeric(16,4),
    cantidad_pedido numeric(16,4),
    pedido_minimo numeric(16,4),
    por_pedir boolean not null default false
);

CREATE TABLE producto_paquete (
    id serial primary key,
    paquete_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    adicional numeric(16,4),
    grupo integer,
    nota varchar(255),
    opcional boolean not null default false,
    solo_uno boolean not null default false
);

CREATE TABLE producto_precio (
    id serial primary key,
    producto_id integer,
    precio_costo numeric(16,4),
    precio_base numeric(16,4)
);

CREATE TABLE producto_etiqueta (
    id serial primary key,
    producto_id integer,
    etiqueta_id integer
);

CREATE TABLE producto_log (
    id serial primary key,
    producto_id integer,
    fecha timestamp,
    entidad varchar(255),
    campo varchar(255),
    valor_anterior text,
    valor_nuevo text,
    usuario_id integer
);

CREATE TABLE retiro_parcial (
    id serial primary key,
    fecha_inicial timestamp,
    fecha timestamp,
    usuario_id integer,
    sucursal_id integer,
    tipo varchar(40),
    monto numeric(16,4),
    ajuste numeric(16,4),
    corte integer
);

CREATE TABLE registro_error (
    id serial primary key,
    fecha timestamp,
    ruta_id integer,
    usuario_id integer,
    documento varchar(255),
    mensaje text
);

CREATE TABLE toma_pedido (
    id serial primary key,
    fecha timestamp,
    sucursal_id integer,
    usuario_id integer,
    estatus varchar(40)
);

CREATE TABLE toma_pedido_det (
    id serial primary key,
    toma_pedido_id integer,
    cliente_id integer,
    pedido_id integer,
    usuario_id integer,
    tomado boolean not null default false
);

CREATE TABLE traspaso (
    id serial primary key,
    fecha timestamp,
    sucursal_origen_id integer,
    sucursal_destino_id integer,
    estatus varchar(40),
    usuario_crea_id integer,
    usuario_recibe_id integer,
    fecha_recibido timestamp,
    observacion text
);

CREATE TABLE traspaso_det (
    id serial primary key,
    traspaso_id integer,
    producto_id integer,
    cantidad numeric(16,4),
    surtido numeric(16,4),
    recibido numeric(16,4),
    costo numeric(16,4)
);

CREATE TABLE traspaso_solicitud (
    id serial primary key,
    fecha timestamp,
    fecha_surtido timestamp,
    sucursal_id integer,
    sucursal_surte_id integer,
    usuario_id integer,
    estatus varchar(40)
);

CREATE TABLE traspaso_solicitud_det (
    id serial primary key,
    traspaso_solicitud_id integer,
    producto_id integer,
    cantidad numeric(16,4)
);

CREATE TABLE venta_pago (
    id serial primary key,
    venta_id integer,
    pago_id integer,
    monto numeric(16,4)
);

CREATE TABLE venta_det (
    id serial primary key,
    venta_id integer,
    producto_id integer,
    unidad_m_id integer,
    cantidad numeric(16,4),
    cantidad_devuelta numeric(16,4),
    precio_unitario numeric(16,4),
    costo numeric(16,4),
    total numeric(16,4),
    comentario varchar(255),
    observacion text,
    inventario_det_id integer
);

-- Procesos de taller (las ordenes de proceso empiezan y terminan en uno)
CREATE TABLE proceso (
    id serial primary key,
    nombre varchar(120) NOT NULL,
    prioridad integer NOT NULL DEFAULT 0,
    costo numeric(16,4),
    supervisado boolean NOT NULL DEFAULT false,
    activo boolean NOT NULL DEFAULT true,
    tipo_cobro varchar(20)
);

CREATE TABLE producto (
    id serial primary key,
    clave varchar(40),
    nombre varchar(255),
    descripcion text,
    tipo varchar(40),
    estatus boolean NOT NULL DEFAULT true,
    de_sistema boolean NOT NULL DEFAULT false,
    categoria_id integer,
    departamento_id integer,
    unidad_m_id integer,
    cat_sat_producto_id integer,
    costo_fijo numeric(16,4),
    imagen bytea,
    granel boolean not null default false,
    divisible boolean not null default false,
    gravado boolean not null default false,
    impuesto_especial numeric(16,4),
    permite_bajo_costo boolean not null default false,
    sin_inventario boolean not null default false,
    tipo_codigo_barras varchar(20) NOT NULL DEFAULT 'CODE128',
    marca_id integer,
    ubicacion_id integer
);

-- Existencia de cada producto en cada sucursal (buscador del verificador de precios): cantidad en los
-- almacenes que venden, cantidad_otros en todos los almacenes de la sucursal; unidad_m vacia si no tiene (el
-- buscador la concatena al nombre)
CREATE VIEW existencia AS
SELECT p.id, p.clave, p.nombre, coalesce(u.nombre, '') unidad_m,
    (SELECT min(b.nombre) FROM producto_ubicacion pu JOIN ubicacion b ON b.id = pu.ubicacion_id
        WHERE pu.producto_id = p.id AND b.sucursal_id = s.id) ubicacion,
    (SELECT coalesce(sum(i.cantidad), 0) FROM inventario i JOIN almacen a ON a.id = i.almacen_id
        WHERE i.producto_id = p.id AND a.sucursal_id = s.id AND a.vende) cantidad,
    s.id sucursal_id, false materia_prima,
    (SELECT coalesce(sum(i.cantidad), 0) FROM inventario i JOIN almacen a ON a.id = i.almacen_id
        WHERE i.producto_id = p.id AND a.sucursal_id = s.id) cantidad_otros
FROM producto p CROSS JOIN sucursal s LEFT JOIN unidad_m u ON u.id = p.unidad_m_id;

CREATE TABLE venta (
    id serial primary key,
    fecha timestamp,
    serie varchar(40),
    folio integer,
    ticket varchar(40),
    tipo_documento varchar(40),
    estatus varchar(40),
    condicion varchar(40),
    sucursal_id integer,
    cliente_id integer,
    nombre_cliente varchar(255),
    crea_uid integer,
    vende_uid integer,
    ubicacion_id integer,
    numero integer,
    numero_orden integer,
    venta_principal_id integer,
    referencia varchar(255),
    nota text,
    observacion text,
    observacion_cancelacion text,
    fecha_cancelacion timestamp,
    usuario_cancela_id integer,
    subtotal numeric(16,4),
    descuento numeric(16,4),
    total numeric(16,4),
    monto_pagado numeric(16,4),
    pagada boolean not null default false,
    liquidada boolean not null default false,
    a_domicilio boolean not null default false,
    facturada boolean not null default false,
    factura_id integer,
    plan_pago_id integer,
    plan_financiamiento_id integer,
    ruta_id integer,
    impresa boolean not null default false
);

CREATE TABLE producto_nombre_local (
    id serial PRIMARY KEY,
    producto_id integer NOT NULL,
    sucursal_id integer NOT NULL,
    nombre varchar(200) NOT NULL,
    UNIQUE (producto_id, sucursal_id)
);

CREATE TABLE numero_serie (
    id serial PRIMARY KEY,
    producto_id integer NOT NULL,
    numero varchar(100) NOT NULL,
    serie_alterna varchar(100),
    modelo varchar(100),
    color varchar(60),
    estatus varchar(20) NOT NULL DEFAULT 'available',
    codigo varchar(100)
);

-- Columnas que las entidades de esta parte agregan a tablas del nucleo
ALTER TABLE usuario ADD COLUMN alias varchar(60);

ALTER TABLE usuario ADD COLUMN descuento numeric(16,4) NOT NULL DEFAULT 0;

ALTER TABLE usuario ADD COLUMN usuario_vinculado_id integer;

ALTER TABLE programa ADD COLUMN titulo varchar(200);

ALTER TABLE sucursal ADD COLUMN rfcs_id integer;

ALTER TABLE sucursal ADD COLUMN almacen_id integer;

ALTER TABLE sucursal ADD COLUMN email varchar(120);

ALTER TABLE sucursal ADD COLUMN correos_reporte varchar(500);

ALTER TABLE sucursal ADD COLUMN cuerpo_correo text;

ALTER TABLE sucursal ADD COLUMN encabezado text;

ALTER TABLE sucursal ADD COLUMN opcion_facturacion varchar(40);

ALTER TABLE sucursal ADD COLUMN tasa_impuesto numeric(16,4) NOT NULL DEFAULT 16;

ALTER TABLE sucursal ADD COLUMN vende_sin_existencia boolean NOT NULL DEFAULT false;

ALTER TABLE sucursal ADD COLUMN ignora_existencia boolean NOT NULL DEFAULT false;

ALTER TABLE sucursal ADD COLUMN por_pedido boolean NOT NULL DEFAULT false;

ALTER TABLE sucursal ADD COLUMN precio_calculado boolean NOT NULL DEFAULT false;

ALTER TABLE sucursal ADD COLUMN imprime_ticket boolean NOT NULL DEFAULT true;

ALTER TABLE sucursal ADD COLUMN requiere_vincular boolean NOT NULL DEFAULT false;

ALTER TABLE sucursal ADD COLUMN muestra_otras_sucursales boolean NOT NULL DEFAULT false;

ALTER TABLE sucursal ADD COLUMN nombres_locales boolean NOT NULL DEFAULT false;

ALTER TABLE sucursal ADD COLUMN usa_lotes boolean NOT NULL DEFAULT false;

ALTER TABLE sucursal ADD COLUMN cat_plan_financiamiento_id integer;


ALTER TABLE sucursal ADD FOREIGN KEY (empresa_id) REFERENCES empresa(id);

ALTER TABLE grupo_de_usuario_programa ADD FOREIGN KEY (grupo_de_usuario_id) REFERENCES grupo_de_usuario(id);

ALTER TABLE grupo_de_usuario_programa ADD FOREIGN KEY (programa_id) REFERENCES programa(id);

ALTER TABLE usuario ADD FOREIGN KEY (grupo_de_usuario_id) REFERENCES grupo_de_usuario(id);

ALTER TABLE usuario ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE sesion ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);
ALTER TABLE sesion_det ADD FOREIGN KEY (sesion_id) REFERENCES sesion(id);

ALTER TABLE sesion ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE agotado_det ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE agotado_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE almacen ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE almacen_traspaso_det ADD FOREIGN KEY (traspaso_id) REFERENCES traspaso(id);

ALTER TABLE almacen_traspaso_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE almacen_traspaso_det ADD FOREIGN KEY (almacen_origen_id) REFERENCES almacen(id);

ALTER TABLE almacen_traspaso_det ADD FOREIGN KEY (almacen_destino_id) REFERENCES almacen(id);

ALTER TABLE apartado ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE apartado ADD FOREIGN KEY (plan_pago_id) REFERENCES plan_pago(id);

ALTER TABLE apartado ADD FOREIGN KEY (lista_de_precio_id) REFERENCES lista_de_precio(id);

ALTER TABLE apartado ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE apartado ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE apartado_det ADD FOREIGN KEY (apartado_id) REFERENCES apartado(id);

ALTER TABLE apartado_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE apartado_pago ADD FOREIGN KEY (apartado_id) REFERENCES apartado(id);

ALTER TABLE apartado_pago ADD FOREIGN KEY (pago_id) REFERENCES pago(id);

ALTER TABLE asistencia ADD FOREIGN KEY (empleado_id) REFERENCES empleado(id);

ALTER TABLE autorizacion ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE bebida ADD FOREIGN KEY (venta_id) REFERENCES venta(id);

ALTER TABLE boleta ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE boleta ADD FOREIGN KEY (categoria_id) REFERENCES categoria(id);

ALTER TABLE boleta ADD FOREIGN KEY (ubicacion_id) REFERENCES ubicacion(id);

ALTER TABLE boleta ADD FOREIGN KEY (venta_id) REFERENCES venta(id);

ALTER TABLE boleta ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE boleta ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE boleta_det ADD FOREIGN KEY (boleta_id) REFERENCES boleta(id);

ALTER TABLE cat_plan_financiamiento ADD FOREIGN KEY (lista_de_precio_id) REFERENCES lista_de_precio(id);

ALTER TABLE categoria ADD FOREIGN KEY (categoria_padre_id) REFERENCES categoria(id);

ALTER TABLE cheque ADD FOREIGN KEY (empresa_id) REFERENCES empresa(id);

ALTER TABLE caja_det ADD FOREIGN KEY (forma_de_pago_id) REFERENCES forma_de_pago(id);

ALTER TABLE caja_det ADD FOREIGN KEY (sucursal_traspaso_id) REFERENCES sucursal(id);

ALTER TABLE caja_det ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE caja_det ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE cliente ADD FOREIGN KEY (cat_pais_id) REFERENCES cat_pais(id);

ALTER TABLE cliente ADD FOREIGN KEY (cat_reg_impuesto_id) REFERENCES cat_reg_impuesto(id);

ALTER TABLE cliente ADD FOREIGN KEY (cat_uso_cfdi_id) REFERENCES cat_uso_cfdi(id);

ALTER TABLE cliente ADD FOREIGN KEY (tipo_credito_id) REFERENCES tipo_credito(id);

ALTER TABLE cliente ADD FOREIGN KEY (cliente_estatus_id) REFERENCES cliente_estatus(id);

ALTER TABLE cliente ADD FOREIGN KEY (ruta_id) REFERENCES ruta(id);

ALTER TABLE cliente ADD FOREIGN KEY (lista_de_precio_id) REFERENCES lista_de_precio(id);

ALTER TABLE cliente ADD FOREIGN KEY (publicidad_id) REFERENCES publicidad(id);

ALTER TABLE cliente ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE cliente_aval ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE cliente_devolucion_det ADD FOREIGN KEY (venta_det_id) REFERENCES venta_det(id);

ALTER TABLE cliente_devolucion_det ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE cliente_log ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE cliente_log ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE cliente_nota_cargo ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE cliente_nota_cargo ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE cliente_nota_cargo ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE cliente_nota_cargo ADD FOREIGN KEY (empresa_id) REFERENCES empresa(id);

ALTER TABLE cliente_nota_cargo_aplicado ADD FOREIGN KEY (cliente_nota_cargo_id) REFERENCES cliente_nota_cargo(id);

ALTER TABLE cliente_nota_cargo_aplicado ADD FOREIGN KEY (cliente_nota_credito_id) REFERENCES cliente_nota_credito(id);

ALTER TABLE cliente_nota_cargo_aplicado ADD FOREIGN KEY (pago_id) REFERENCES pago(id);

ALTER TABLE cliente_nota_cargo_aplicado ADD FOREIGN KEY (forma_de_pago_id) REFERENCES forma_de_pago(id);

ALTER TABLE cliente_nota_cargo_aplicado ADD FOREIGN KEY (factura_id) REFERENCES factura(id);

ALTER TABLE cliente_nota_cargo_aplicado ADD FOREIGN KEY (empresa_id) REFERENCES empresa(id);

ALTER TABLE cliente_nota_credito ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE cliente_nota_credito ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE cliente_nota_credito ADD FOREIGN KEY (apartado_id) REFERENCES apartado(id);

ALTER TABLE cliente_nota_credito ADD FOREIGN KEY (pago_id) REFERENCES pago(id);

ALTER TABLE cliente_nota_credito ADD FOREIGN KEY (forma_de_pago_id) REFERENCES forma_de_pago(id);

ALTER TABLE cliente_nota_credito ADD FOREIGN KEY (factura_id) REFERENCES factura(id);

ALTER TABLE cliente_nota_credito ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE cliente_nota_credito ADD FOREIGN KEY (empresa_id) REFERENCES empresa(id);

ALTER TABLE cliente_solicitud ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE cliente_solicitud ADD FOREIGN KEY (cat_plan_financiamiento_id) REFERENCES cat_plan_financiamiento(id);

ALTER TABLE compra ADD FOREIGN KEY (proveedor_id) REFERENCES proveedor(id);

ALTER TABLE compra ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE compra ADD FOREIGN KEY (empresa_id) REFERENCES empresa(id);

ALTER TABLE compra ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE compra_det ADD FOREIGN KEY (compra_id) REFERENCES compra(id);

ALTER TABLE compra_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE compra_pago_proveedor ADD FOREIGN KEY (compra_id) REFERENCES compra(id);

ALTER TABLE compra_pago_proveedor ADD FOREIGN KEY (pago_proveedor_id) REFERENCES pago_proveedor(id);

ALTER TABLE cotizacion ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE cotizacion ADD FOREIGN KEY (plan_pago_id) REFERENCES plan_pago(id);

ALTER TABLE cotizacion ADD FOREIGN KEY (plazo_id) REFERENCES plazo(id);

ALTER TABLE cotizacion ADD FOREIGN KEY (lista_de_precio_id) REFERENCES lista_de_precio(id);

ALTER TABLE cotizacion ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE cotizacion ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE cotizacion_det ADD FOREIGN KEY (cotizacion_id) REFERENCES cotizacion(id);

ALTER TABLE cotizacion_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE departamento ADD FOREIGN KEY (departamento_padre_id) REFERENCES departamento(id);

ALTER TABLE embarque ADD FOREIGN KEY (venta_id) REFERENCES venta(id);

ALTER TABLE empleado ADD FOREIGN KEY (puesto_id) REFERENCES puesto(id);

ALTER TABLE empleado ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE empleado_prestacion ADD FOREIGN KEY (empleado_id) REFERENCES empleado(id);

ALTER TABLE empleado_prestacion ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE empleado_trabajo ADD FOREIGN KEY (empleado_id) REFERENCES empleado(id);

ALTER TABLE empleado_trabajo ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE entrega ADD FOREIGN KEY (venta_id) REFERENCES venta(id);

ALTER TABLE entrega ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE entrega ADD FOREIGN KEY (sucursal_entrega_id) REFERENCES sucursal(id);

ALTER TABLE entrega ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE entrega ADD FOREIGN KEY (usuario_entrega_id) REFERENCES usuario(id);

ALTER TABLE entrega_det ADD FOREIGN KEY (entrega_id) REFERENCES entrega(id);

ALTER TABLE entrega_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE envase ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE envase ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE envase ADD FOREIGN KEY (venta_id) REFERENCES venta(id);

ALTER TABLE envase_relacion ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE envase_relacion ADD FOREIGN KEY (envase_id) REFERENCES producto(id);

ALTER TABLE factor ADD FOREIGN KEY (producto_padre_id) REFERENCES producto(id);

ALTER TABLE factor ADD FOREIGN KEY (producto_hijo_id) REFERENCES producto(id);

ALTER TABLE factura ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE factura ADD FOREIGN KEY (rfcs_emisor_id) REFERENCES rfcs(id);

ALTER TABLE factura ADD FOREIGN KEY (cliente_nota_credito_id) REFERENCES cliente_nota_credito(id);

ALTER TABLE factura ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE factura ADD FOREIGN KEY (empresa_id) REFERENCES empresa(id);

ALTER TABLE factura_venta ADD FOREIGN KEY (factura_id) REFERENCES factura(id);

ALTER TABLE factura_venta ADD FOREIGN KEY (venta_id) REFERENCES venta(id);

ALTER TABLE factura_pago ADD FOREIGN KEY (factura_id) REFERENCES factura(id);

ALTER TABLE factura_pago ADD FOREIGN KEY (pago_id) REFERENCES pago(id);

ALTER TABLE factura_det ADD FOREIGN KEY (factura_id) REFERENCES factura(id);

ALTER TABLE factura_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

-- Llaves foraneas
ALTER TABLE gasto_general ADD FOREIGN KEY (gasto_tipo_id) REFERENCES gasto_tipo(id);

ALTER TABLE gasto_general ADD FOREIGN KEY (forma_de_pago_id) REFERENCES forma_de_pago(id);

ALTER TABLE gasto_general ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE gasto_general ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE gasto_pedido_de_compra ADD FOREIGN KEY (pedido_de_compra_id) REFERENCES pedido_de_compra(id);

ALTER TABLE gasto_pedido_de_compra ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE gasto_pedido_de_compra ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE inventario ADD FOREIGN KEY (almacen_id) REFERENCES almacen(id);

ALTER TABLE inventario ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE inventario ADD FOREIGN KEY (pedido_de_compra_id) REFERENCES pedido_de_compra(id);

ALTER TABLE inventario_det ADD FOREIGN KEY (inventario_id) REFERENCES inventario(id);

ALTER TABLE inventario_revision ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE inventario_revision ADD FOREIGN KEY (almacen_id) REFERENCES almacen(id);

ALTER TABLE inventario_revision ADD FOREIGN KEY (responsable_id) REFERENCES usuario(id);

ALTER TABLE inventario_revision_det ADD FOREIGN KEY (inventario_revision_id) REFERENCES inventario_revision(id);

ALTER TABLE inventario_revision_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE inventario_revision_det ADD FOREIGN KEY (almacen_id) REFERENCES almacen(id);

ALTER TABLE kardex ADD FOREIGN KEY (almacen_id) REFERENCES almacen(id);

ALTER TABLE kardex ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE kardex_ruta ADD FOREIGN KEY (ruta_id) REFERENCES ruta(id);

ALTER TABLE kardex_ruta ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE kardex_ruta ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE kardex_serial ADD FOREIGN KEY (kardex_id) REFERENCES kardex(id);

ALTER TABLE lista_de_precio_det ADD FOREIGN KEY (lista_de_precio_id) REFERENCES lista_de_precio(id);

ALTER TABLE lista_de_precio_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE lista_de_precio_det ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE lista_de_precio_det_log ADD FOREIGN KEY (lista_de_precio_det_id) REFERENCES lista_de_precio_det(id);

ALTER TABLE lista_de_precio_det_log ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE membresia_tipo_recinto ADD FOREIGN KEY (membresia_tipo_id) REFERENCES membresia_tipo(id);

ALTER TABLE membresia_tipo_recinto ADD FOREIGN KEY (recinto_id) REFERENCES recinto(id);

ALTER TABLE merma ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE merma ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE merma_det ADD FOREIGN KEY (merma_id) REFERENCES merma(id);

ALTER TABLE merma_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE moneda_det ADD FOREIGN KEY (moneda_id) REFERENCES moneda(id);

ALTER TABLE moneda_det ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE moneda_det ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE nomina ADD FOREIGN KEY (empleado_id) REFERENCES empleado(id);

ALTER TABLE nomina ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE nomina ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE nomina_det ADD FOREIGN KEY (nomina_id) REFERENCES nomina(id);

ALTER TABLE notificacion ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE notificacion ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE ofertas ADD FOREIGN KEY (lista_de_precio_id) REFERENCES lista_de_precio(id);

ALTER TABLE ofertas ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE ofertas_det ADD FOREIGN KEY (ofertas_id) REFERENCES ofertas(id);

ALTER TABLE ofertas_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE pago ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE pago ADD FOREIGN KEY (empresa_id) REFERENCES empresa(id);

ALTER TABLE pago ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE pago ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE pago_prestamo_empleado ADD FOREIGN KEY (prestamo_empleado_id) REFERENCES prestamo_empleado(id);

ALTER TABLE pago_prestamo_empleado ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE pago_proveedor ADD FOREIGN KEY (proveedor_id) REFERENCES proveedor(id);

ALTER TABLE pago_proveedor ADD FOREIGN KEY (empresa_id) REFERENCES empresa(id);

ALTER TABLE pago_proveedor ADD FOREIGN KEY (forma_de_pago_id) REFERENCES forma_de_pago(id);

ALTER TABLE pago_proveedor ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE pago_proveedor ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE pedido ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE pedido ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE pedido ADD FOREIGN KEY (crea_uid) REFERENCES usuario(id);

ALTER TABLE pedido ADD FOREIGN KEY (empleado_id) REFERENCES usuario(id);

ALTER TABLE pedido_det ADD FOREIGN KEY (pedido_id) REFERENCES pedido(id);

ALTER TABLE pedido_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE pedido_de_compra ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE pedido_de_compra ADD FOREIGN KEY (proveedor_id) REFERENCES proveedor(id);

ALTER TABLE pedido_de_compra ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE pedido_de_compra_det ADD FOREIGN KEY (pedido_de_compra_id) REFERENCES pedido_de_compra(id);

ALTER TABLE pedido_de_compra_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE pedido_de_compra_det_revision ADD FOREIGN KEY (pedido_de_compra_id) REFERENCES pedido_de_compra(id);

ALTER TABLE pedido_de_compra_det_revision ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE pedido_de_compra_det_revision ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE pedido_de_compra_presupuesto ADD FOREIGN KEY (pedido_de_compra_id) REFERENCES pedido_de_compra(id);

ALTER TABLE peso ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE peso ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE peso_det ADD FOREIGN KEY (peso_id) REFERENCES peso(id);

ALTER TABLE peso_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE plan_financiamiento ADD FOREIGN KEY (venta_id) REFERENCES venta(id);

ALTER TABLE plan_financiamiento_det ADD FOREIGN KEY (plan_financiamiento_id) REFERENCES plan_financiamiento(id);

ALTER TABLE plan_pago_det ADD FOREIGN KEY (plan_pago_id) REFERENCES plan_pago(id);

ALTER TABLE prestamo_empleado ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE prestamo_empleado ADD FOREIGN KEY (empleado_id) REFERENCES empleado(id);

ALTER TABLE prestamo_empleado ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE prestamo_empleado ADD FOREIGN KEY (forma_de_pago_id) REFERENCES forma_de_pago(id);

ALTER TABLE produccion ADD FOREIGN KEY (produccion_orden_id) REFERENCES produccion_orden(id);

ALTER TABLE produccion ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE produccion ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE produccion_det ADD FOREIGN KEY (produccion_id) REFERENCES produccion(id);

ALTER TABLE produccion_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

-- Llaves foraneas
ALTER TABLE produccion_orden ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE produccion_orden ADD FOREIGN KEY (produccion_id) REFERENCES produccion(id);

ALTER TABLE produccion_orden ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE produccion_orden_det ADD FOREIGN KEY (produccion_orden_id) REFERENCES produccion_orden(id);

ALTER TABLE produccion_orden_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE produccion_orden_det_comp ADD FOREIGN KEY (produccion_orden_det_id) REFERENCES produccion_orden_det(id);

ALTER TABLE produccion_orden_det_comp ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE produccion_det_comp ADD FOREIGN KEY (produccion_det_id) REFERENCES produccion_det(id);

ALTER TABLE produccion_det_comp ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE reglas_descuento ADD FOREIGN KEY (lista_de_precio_id) REFERENCES lista_de_precio(id);

ALTER TABLE puesto_bono_dia ADD FOREIGN KEY (puesto_id) REFERENCES puesto(id);

ALTER TABLE unidad_m ADD FOREIGN KEY (cat_sat_um_id) REFERENCES cat_sat_um(id);

ALTER TABLE ruta_visita ADD FOREIGN KEY (ruta_id) REFERENCES ruta(id);

ALTER TABLE ruta_visita ADD FOREIGN KEY (empresa_id) REFERENCES empresa(id);

ALTER TABLE ruta_visita_det ADD FOREIGN KEY (ruta_visita_id) REFERENCES ruta_visita(id);

ALTER TABLE ruta_visita_det ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE ruta_calendario_det ADD FOREIGN KEY (ruta_id) REFERENCES ruta(id);

ALTER TABLE ruta_calendario_det ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE ruta_calendario_det ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE socio ADD FOREIGN KEY (cat_pais_id) REFERENCES cat_pais(id);

ALTER TABLE rfcs ADD FOREIGN KEY (cat_reg_impuesto_id) REFERENCES cat_reg_impuesto(id);

ALTER TABLE proveedor_nota_cargo ADD FOREIGN KEY (proveedor_id) REFERENCES proveedor(id);

ALTER TABLE proveedor_nota_cargo ADD FOREIGN KEY (empresa_id) REFERENCES empresa(id);

ALTER TABLE proveedor_nota_credito ADD FOREIGN KEY (proveedor_id) REFERENCES proveedor(id);

ALTER TABLE proveedor_nota_credito ADD FOREIGN KEY (empresa_id) REFERENCES empresa(id);

ALTER TABLE proveedor_devolucion ADD FOREIGN KEY (proveedor_id) REFERENCES proveedor(id);

ALTER TABLE proveedor_devolucion ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE proveedor_devolucion ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE proveedor_devolucion_det ADD FOREIGN KEY (proveedor_devolucion_id) REFERENCES proveedor_devolucion(id);

ALTER TABLE proveedor_devolucion_det ADD FOREIGN KEY (compra_det_id) REFERENCES compra_det(id);

ALTER TABLE ubicacion ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE producto_ubicacion ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE producto_ubicacion ADD FOREIGN KEY (ubicacion_id) REFERENCES ubicacion(id);

ALTER TABLE stock ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE stock ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE producto_paquete ADD FOREIGN KEY (paquete_id) REFERENCES producto(id);

ALTER TABLE producto_paquete ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE producto_precio ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE producto_etiqueta ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE producto_etiqueta ADD FOREIGN KEY (etiqueta_id) REFERENCES etiqueta(id);

ALTER TABLE producto_log ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE producto_log ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE retiro_parcial ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE retiro_parcial ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE registro_error ADD FOREIGN KEY (ruta_id) REFERENCES ruta(id);

ALTER TABLE registro_error ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE toma_pedido ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE toma_pedido ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE toma_pedido_det ADD FOREIGN KEY (toma_pedido_id) REFERENCES toma_pedido(id);

ALTER TABLE toma_pedido_det ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE toma_pedido_det ADD FOREIGN KEY (pedido_id) REFERENCES pedido(id);

ALTER TABLE toma_pedido_det ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE traspaso ADD FOREIGN KEY (sucursal_origen_id) REFERENCES sucursal(id);

ALTER TABLE traspaso ADD FOREIGN KEY (sucursal_destino_id) REFERENCES sucursal(id);

ALTER TABLE traspaso ADD FOREIGN KEY (usuario_crea_id) REFERENCES usuario(id);

ALTER TABLE traspaso ADD FOREIGN KEY (usuario_recibe_id) REFERENCES usuario(id);

ALTER TABLE traspaso_det ADD FOREIGN KEY (traspaso_id) REFERENCES traspaso(id);

ALTER TABLE traspaso_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE traspaso_solicitud ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE traspaso_solicitud ADD FOREIGN KEY (sucursal_surte_id) REFERENCES sucursal(id);

ALTER TABLE traspaso_solicitud ADD FOREIGN KEY (usuario_id) REFERENCES usuario(id);

ALTER TABLE traspaso_solicitud_det ADD FOREIGN KEY (traspaso_solicitud_id) REFERENCES traspaso_solicitud(id);

ALTER TABLE traspaso_solicitud_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE venta_pago ADD FOREIGN KEY (venta_id) REFERENCES venta(id);

ALTER TABLE venta_pago ADD FOREIGN KEY (pago_id) REFERENCES pago(id);

ALTER TABLE venta_det ADD FOREIGN KEY (venta_id) REFERENCES venta(id);

ALTER TABLE venta_det ADD FOREIGN KEY (producto_id) REFERENCES producto(id);

ALTER TABLE venta_det ADD FOREIGN KEY (unidad_m_id) REFERENCES unidad_m(id);

ALTER TABLE venta_det ADD FOREIGN KEY (inventario_det_id) REFERENCES inventario_det(id);

ALTER TABLE producto ADD FOREIGN KEY (categoria_id) REFERENCES categoria(id);

ALTER TABLE producto ADD FOREIGN KEY (departamento_id) REFERENCES departamento(id);

ALTER TABLE producto ADD FOREIGN KEY (unidad_m_id) REFERENCES unidad_m(id);

ALTER TABLE producto ADD FOREIGN KEY (cat_sat_producto_id) REFERENCES cat_sat_producto(id);

ALTER TABLE venta ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);

ALTER TABLE venta ADD FOREIGN KEY (cliente_id) REFERENCES cliente(id);

ALTER TABLE venta ADD FOREIGN KEY (crea_uid) REFERENCES usuario(id);

ALTER TABLE venta ADD FOREIGN KEY (vende_uid) REFERENCES usuario(id);

ALTER TABLE venta ADD FOREIGN KEY (ubicacion_id) REFERENCES ubicacion(id);

ALTER TABLE venta ADD FOREIGN KEY (venta_principal_id) REFERENCES venta(id);

ALTER TABLE venta ADD FOREIGN KEY (usuario_cancela_id) REFERENCES usuario(id);

ALTER TABLE venta ADD FOREIGN KEY (factura_id) REFERENCES factura(id);

ALTER TABLE venta ADD FOREIGN KEY (plan_pago_id) REFERENCES plan_pago(id);

ALTER TABLE venta ADD FOREIGN KEY (plan_financiamiento_id) REFERENCES plan_financiamiento(id);

ALTER TABLE usuario ADD FOREIGN KEY (usuario_vinculado_id) REFERENCES usuario(id);

ALTER TABLE sucursal ADD FOREIGN KEY (rfcs_id) REFERENCES rfcs(id);
ALTER TABLE empresa ADD FOREIGN KEY (rfcs_id) REFERENCES rfcs(id);

ALTER TABLE sucursal ADD FOREIGN KEY (almacen_id) REFERENCES almacen(id);
ALTER TABLE sucursal ADD FOREIGN KEY (cat_plan_financiamiento_id) REFERENCES cat_plan_financiamiento(id);

ALTER TABLE producto_nombre_local ADD FOREIGN KEY (producto_id) REFERENCES producto(id);
ALTER TABLE producto_nombre_local ADD FOREIGN KEY (sucursal_id) REFERENCES sucursal(id);
ALTER TABLE numero_serie ADD FOREIGN KEY (producto_id) REFERENCES producto(id);
ALTER TABLE kardex_serial ADD FOREIGN KEY (numero_serie_id) REFERENCES numero_serie(id);
ALTER TABLE producto ADD FOREIGN KEY (marca_id) REFERENCES marca(id);
ALTER TABLE producto ADD FOREIGN KEY (ubicacion_id) REFERENCES ubicacion(id);
ALTER TABLE venta ADD FOREIGN KEY (ruta_id) REFERENCES ruta(id);

-- Reportes (issue 20): asistencia de socios, traspasos a ruta y la operacion y sucursal de una autorizacion
CREATE TABLE asistencia_socio (
    id serial primary key,
    socio_id integer REFERENCES socio(id),
    fecha timestamp NOT NULL DEFAULT now(),
    sucursal_id integer REFERENCES sucursal(id),
    usuario_id integer REFERENCES usuario(id)
);
CREATE TABLE traspaso_ruta (
    id serial primary key,
    fecha timestamp,
    tipo varchar(40),
    estatus varchar(40),
    ruta_id integer REFERENCES ruta(id),
    sucursal_id integer REFERENCES sucursal(id),
    usuario_id integer REFERENCES usuario(id)
);
CREATE TABLE traspaso_ruta_det (
    id serial primary key,
    traspaso_ruta_id integer REFERENCES traspaso_ruta(id),
    producto_id integer REFERENCES producto(id),
    cantidad numeric(16,4)
);
ALTER TABLE autorizacion ADD COLUMN operacion varchar(255), ADD COLUMN sucursal_id integer REFERENCES sucursal(id);

-- Seed rows of a new install: versions, the company and its branch, the administrators' group
-- with every program and authorization, and the administrator (user admin, password admin).
INSERT INTO system_param(version_sys, version_db) VALUES (1299, 426);
INSERT INTO empresa(nombre) VALUES ('Mi empresa');
INSERT INTO sucursal(nombre, empresa_id) VALUES ('Matriz', 1);
INSERT INTO grupo_de_usuario(nombre) VALUES ('ADMINISTRADOR');
INSERT INTO programa(nombre, tipo) VALUES
    ('administration->exit', 'program'),
    ('administration->maintenance->backup', 'program'),
    ('administration->maintenance->pac', 'program'),
    ('administration->maintenance->sat catalog', 'program'),
    ('administration->maintenance->update', 'program'),
    ('administration->settings->company', 'program'),
    ('administration->settings->terminal', 'program'),
    ('administration->session->resume session', 'program'),
    ('administration->user->change password', 'program'),
    ('administration->user->programs', 'program'),
    ('administration->user->permissions', 'program'),
    ('administration->user->authorizations', 'program'),
    ('administration->user->notifications', 'program'),
    ('area->grupo->opcion', 'program'),
    ('employee->loan', 'program'),
    ('employee->loan->loan', 'program'),
    ('employee->loan->account', 'program'),
    ('employee->catalogs->employee', 'program'),
    ('employee->payroll->extra work', 'program'),
    ('employee->payroll->payroll', 'program'),
    ('employee->payroll->consult', 'program'),
    ('employee->catalogs->post', 'program'),
    ('employee->assistance->clock in', 'program'),
    ('employee->assistance->weekly', 'program'),
    ('employee->benefits->benefits', 'program'),
    ('employee->benefits->christmas bonus', 'program'),
    ('inventory->catalogs->product', 'program'),
    ('inventory->catalogs->product import', 'program'),
    ('inventory->catalogs->category', 'program'),
    ('inventory->catalogs->department', 'program'),
    ('inventory->catalogs->location tree', 'program'),
    ('inventory->catalogs->location', 'program'),
    ('inventory->catalogs->price list', 'program'),
    ('inventory->catalogs->tag', 'program'),
    ('inventory->catalogs->unit', 'program'),
    ('inventory->catalogs->variety', 'program'),
    ('inventory->catalogs->warehouse', 'program'),
    ('inventory->conversion', 'program'),
    ('inventory->existence->revision', 'program'),
    ('inventory->existence->kardex', 'program'),
    ('inventory->existence->route kardex', 'program'),
    ('inventory->existence->kardex query', 'program'),
    ('inventory->existence->stock matrix', 'program'),
    ('inventory->existence->query', 'program'),
    ('inventory->existence->branches', 'program'),
    ('inventory->price->checker', 'program'),
    ('inventory->price->discount rule', 'program'),
    ('inventory->price->offers per period', 'program'),
    ('inventory->price->prices', 'program'),
    ('inventory->price->lookup', 'program'),
    ('inventory->price->report', 'program'),
    ('inventory->print->barcode', 'program'),
    ('inventory->print->label', 'program'),
    ('inventory->print->price tag', 'program'),
    ('inventory->stock', 'program'),
    ('inventory->ullage->ullage', 'program'),
    ('inventory->ullage->cancel', 'program'),
    ('inventory->wrapping->movements', 'program'),
    ('inventory->wrapping->relation', 'program'),
    ('purchase->expense->general', 'program'),
    ('purchase->expense->cancel', 'program'),
    ('purchase->order->consult', 'program'),
    ('purchase->order->generate', 'program'),
    ('purchase->order->import invoice', 'program'),
    ('purchase->order->justify', 'program'),
    ('purchase->order->manual', 'program'),
    ('purchase->order->receiv', 'program'),
    ('purchase->production->conditioning', 'program'),
    ('purchase->production->consult', 'program'),
    ('purchase->production->manufacturing', 'program'),
    ('purchase->production->order->conditioning', 'program'),
    ('purchase->production->order->manufacturing', 'program'),
    ('purchase->provider->credits', 'program'),
    ('purchase->provider->cancel payment', 'program'),
    ('purchase->provider->cancel purchase', 'program'),
    ('purchase->provider->payment receipt', 'program'),
    ('purchase->provider->credit note', 'program'),
    ('purchase->provider->debit note', 'program'),
    ('purchase->provider->cancel notes', 'program'),
    ('purchase->provider->catalogs->provider', 'program'),
    ('purchase->provider->purchase', 'program'),
    ('purchase->provider->statement', 'program'),
    ('purchase->provider->purchase payments', 'program'),
    ('purchase->provider->return', 'program'),
    ('purchase->provider->purchase return', 'program'),
    ('purchase->transfer->conciliate', 'program'),
    ('purchase->transfer->receiv', 'program'),
    ('purchase->transfer->send', 'program'),
    ('purchase->transfer->request', 'program'),
    ('reports->sales->profit statement', 'program'),
    ('reports->inventory->inventory', 'program'),
    ('reports->inventory->inventory by route', 'program'),
    ('reports->inventory->inventory by purchase order', 'program'),
    ('reports->inventory->investment', 'program'),
    ('reports->inventory->investment by date', 'program'),
    ('reports->inventory->revision', 'program'),
    ('reports->inventory->waste', 'program'),
    ('reports->inventory->production', 'program'),
    ('reports->inventory->conversion log', 'program'),
    ('reports->inventory->transfer', 'program'),
    ('reports->inventory->route transfers', 'program'),
    ('reports->inventory->warehouse transfer', 'program'),
    ('reports->cash->cash delivery', 'program'),
    ('reports->cash->contribution', 'program'),
    ('reports->cash->general expense', 'program'),
    ('reports->cash->income statement', 'program'),
    ('reports->cash->monthly balance', 'program'),
    ('reports->audit->authorizations', 'program'),
    ('reports->audit->user log', 'program'),
    ('reports->audit->partner attendance', 'program'),
    ('reports->sales->profit by document', 'program'),
    ('reports->sales->profit by product', 'program'),
    ('sales->bill->billing', 'program'),
    ('sales->bill->extract', 'program'),
    ('sales->bill->global bill', 'program'),
    ('sales->bill->import', 'program'),
    ('sales->bill->unpaid', 'program'),
    ('sales->bill->invoice payment', 'program'),
    ('sales->bill->rfc', 'program'),
    ('sales->quot->quot', 'program'),
    ('sales->quot->touch quot', 'program'),
    ('sales->quot->query', 'program'),
    ('sales->quot->estimate', 'program'),
    ('sales->client->catalogs->client', 'program'),
    ('sales->client->catalogs->advertising', 'program'),
    ('sales->client->catalogs->financing plan', 'program'),
    ('sales->client->catalogs->term', 'program'),
    ('sales->client->catalogs->client status', 'program'),
    ('sales->client->catalogs->credit type', 'program'),
    ('sales->catalogs->pay form', 'program'),
    ('sales->client->credits', 'program'),
    ('sales->ballot->ballots', 'program'),
    ('sales->ballot->valid', 'program'),
    ('sales->ballot->expired', 'program'),
    ('sales->ballot->alienated', 'program'),
    ('sales->ballot->paid', 'program'),
    ('sales->ballot->sold', 'program'),
    ('sales->separate->separate', 'program'),
    ('sales->separate->touch separate', 'program'),
    ('sales->separate->payment', 'program'),
    ('sales->separate->administration', 'program'),
    ('sales->ballot->receipt', 'program'),
    ('sales->ballot->balance', 'program'),
    ('sales->cut->capital entry', 'program'),
    ('sales->cut->balance', 'program'),
    ('sales->cut->detail', 'program'),
    ('sales->cut->range detail', 'program'),
    ('sales->cut->partial', 'program'),
    ('sales->cut->print', 'program'),
    ('sales->cut->withdrawall', 'program'),
    ('sales->delivery route->calendar', 'program'),
    ('sales->delivery route->route', 'program'),
    ('sales->delivery route->visit', 'program'),
    ('sales->delivery route->clients', 'program'),
    ('sales->sale->deliveries', 'program'),
    ('sales->exchange->currency', 'program'),
    ('sales->exchange->buy', 'program'),
    ('sales->exchange->sell', 'program'),
    ('sales->exchange->totals', 'program'),
    ('sales->cut->monthly', 'program'),
    ('sales->membership->member', 'program'),
    ('sales->membership->membership type', 'program'),
    ('sales->order->monitor', 'program'),
    ('sales->order->touch order', 'program'),
    ('sales->process order->board', 'program'),
    ('sales->process order->consult', 'program'),
    ('sales->process order->live board', 'program'),
    ('sales->process order->process service', 'program'),
    ('sales->order->order', 'program'),
    ('sales->sale->query', 'program'),
    ('sales->sale->daily summary', 'program'),
    ('sales->order->query', 'program'),
    ('sales->client->statement', 'program'),
    ('sales->client->credit request', 'program'),
    ('sales->client->advance payment', 'program'),
    ('sales->order->request', 'program'),
    ('sales->order->take order', 'program'),
    ('sales->quot->modify', 'program'),
    ('sales->sale->sale', 'program'),
    ('sales->sale->cancel payment', 'program'),
    ('sales->sale->cancel', 'program'),
    ('sales->sale->see sale', 'program'),
    ('sales->sale->monitor', 'program'),
    ('sales->sale->payment receipt', 'program'),
    ('sales->restaurant->tables', 'program'),
    ('sales->restaurant->takeout', 'program'),
    ('sales->restaurant->waiters', 'program'),
    ('sales->client->manual credit', 'program'),
    ('sales->client->credit note', 'program'),
    ('sales->client->notes', 'program'),
    ('sales->client->account', 'program'),
    ('sales->sale->touch sale', 'program'),
    ('reports->sales->sales', 'program'),
    ('reports->sales->sales detail', 'program'),
    ('reports->sales->net sales detail', 'program'),
    ('reports->sales->sales by product', 'program'),
    ('reports->sales->sales profit', 'program'),
    ('reports->sales->daily totals', 'program'),
    ('reports->sales->product totals', 'program'),
    ('reports->sales->sorted product totals', 'program'),
    ('reports->sales->return', 'program'),
    ('reports->credit->credit', 'program'),
    ('reports->credit->credit detail', 'program'),
    ('reports->credit->credit payment', 'program'),
    ('reports->credit->credit total by client', 'program'),
    ('reports->credit->credit total by provider', 'program'),
    ('reports->credit->overdue', 'program'),
    ('reports->credit->collection', 'program'),
    ('reports->purchase->purchase', 'program'),
    ('reports->purchase->purchase payments', 'program'),
    ('reports->purchase->purchase order received', 'program'),
    ('reports->purchase->purchase order expense', 'program'),
    ('reports->purchase->purchase order profit', 'program'),
    ('reports->purchase->purchase order profit totals', 'program'),
    ('sales->sale->weighing', 'program'),
    (', ', 'authorization'),
    ('assistance, modify assistance', 'authorization'),
    ('client, make devolution', 'authorization'),
    ('cut, make withdrawal', 'authorization'),
    ('customer, cancel debit note', 'authorization'),
    ('customer, change data credit', 'authorization'),
    ('on sale, cancel sale', 'authorization'),
    ('on sale, change price', 'authorization'),
    ('on sale, delete product', 'authorization'),
    ('on sale, make discount', 'authorization'),
    ('on sale, modify quantity', 'authorization'),
    ('on sale, sell below cost', 'authorization'),
    ('order, order end', 'authorization'),
    ('partial cut, see amount calculate', 'authorization'),
    ('price list, list that requires authorization', 'authorization'),
    ('price, see cost price', 'authorization'),
    ('purchase, make purchase', 'authorization'),
    ('query, change date', 'authorization'),
    ('query, see branches', 'authorization'),
    ('query, see users', 'authorization'),
    ('sale, change printed sale', 'authorization'),
    ('sale, credit sell', 'authorization'),
    ('sale, sale cancel', 'authorization'),
    ('separate, take off product', 'authorization'),
    ('ullage, make ullage', 'authorization');
INSERT INTO grupo_de_usuario_programa(grupo_de_usuario_id, programa_id) SELECT 1, id FROM programa;
INSERT INTO usuario(usuario, nombre, contrasena, estatus, grupo_de_usuario_id, sucursal_id)
    VALUES ('admin', 'Administrador', md5('admin'), 'active', 1, 1);
INSERT INTO almacen(nombre, estatus, vende, sucursal_id) VALUES ('General', true, true, 1);
UPDATE sucursal SET almacen_id = 1 WHERE id = 1;
-- The two price lists every install has: the base list and retail (protected in the price-list catalogue)
INSERT INTO lista_de_precio(nombre, incremento, descuento, activo) VALUES ('LISTA BASE', 0, 0, true), ('MENUDEO', 0, 0, true);
-- The default country of customers and members
INSERT INTO cat_pais(clave, nombre, predeterminado) VALUES ('MEX', 'México', true);
-- The payment forms of a new install (SAT codes)
INSERT INTO forma_de_pago(alias, clave, nombre, estatus, en_venta, en_nota_credito, en_factura) VALUES
    ('cash', '01', 'Efectivo', true, true, true, true), ('cheque', '02', 'Cheque nominativo', true, true, true, true),
    ('transfer', '03', 'Transferencia electronica de fondos', true, true, true, true),
    ('credit card', '04', 'Tarjeta de credito', true, true, true, true), ('debit card', '28', 'Tarjeta de debito', true, true, true, true),
    ('compensation', '17', 'Compensacion', false, false, false, true);
