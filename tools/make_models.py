#!/usr/bin/env python3
"""Generate the two small model files the app loads, without fetching anything.

Run from the repository root:  python3 tools/make_models.py

It writes:

* src/main/res/raw/pipeline_v2.onnx -- the ONNX inpainting model that OnnxUtility runs with
  ONNX Runtime. Inputs "image" uint8 [1,3,512,512] (planar RGB) and "mask" uint8 [1,1,512,512],
  output "result" uint8 [1,3,512,512]. The app hands over the *inverted* user mask, so in the
  model mask 255 means "keep this pixel" and 0 means "repair it" (values in between blend).
  Repair is a normalized convolution: blur(image * keep) / blur(keep) with box blurs from 9 px
  to ~500 px wide (plus the global mean as a last resort), the smallest box that sees kept
  pixels dominating. Kept pixels (mask 255) come out unchanged.
* src/main/assets/models/LapSRN_x2.pb -- a TensorFlow frozen GraphDef that OpenCV's
  dnn_superres loads as model "lapsrn", scale 2. It is a nearest-neighbour x2 upscaler: one
  Conv2DBackpropInput (transposed convolution) with a 2x2 kernel of ones and stride 2.

Only Python 3 and numpy are needed: the protobuf wire format is written by hand below.
"""
import os
import struct

import numpy as np

# --- protobuf wire format -------------------------------------------------------------------


def varint(n):
    n &= (1 << 64) - 1  # negative int64 values are encoded as 10-byte two's complement
    out = bytearray()
    while True:
        b = n & 0x7F
        n >>= 7
        if n:
            out.append(b | 0x80)
        else:
            out.append(b)
            return bytes(out)


def f_int(field, n):  # wire type 0: varint (int32/int64/enum/bool)
    return varint(field << 3) + varint(n)


def f_bytes(field, data):  # wire type 2: length-delimited (string/bytes/message/packed)
    if isinstance(data, str):
        data = data.encode()
    return varint(field << 3 | 2) + varint(len(data)) + data


def f_float(field, x):  # wire type 5: 32-bit
    return varint(field << 3 | 5) + struct.pack("<f", x)


def f_packed_ints(field, values):
    return f_bytes(field, b"".join(varint(v) for v in values))


# --- ONNX (onnx.proto) ----------------------------------------------------------------------

ONNX_FLOAT, ONNX_UINT8, ONNX_INT64 = 1, 2, 7


def onnx_tensor(name, array, dtype):
    # TensorProto: dims=1, data_type=2, name=8, raw_data=9 (little-endian)
    np_type = {ONNX_FLOAT: "<f4", ONNX_INT64: "<i8"}[dtype]
    array = np.asarray(array, dtype=np_type)
    dims = f_packed_ints(1, array.shape) if array.shape else b""  # scalars have no dims
    return dims + f_int(2, dtype) + f_bytes(8, name) + f_bytes(9, array.tobytes())


def onnx_attr(name, value):
    # AttributeProto: name=1, f=2, i=3, s=4, ints=8, type=20 (FLOAT=1, INT=2, STRING=3, INTS=7)
    if isinstance(value, float):
        return f_bytes(1, name) + f_float(2, value) + f_int(20, 1)
    if isinstance(value, int):
        return f_bytes(1, name) + f_int(3, value) + f_int(20, 2)
    if isinstance(value, str):
        return f_bytes(1, name) + f_bytes(4, value) + f_int(20, 3)
    return f_bytes(1, name) + f_packed_ints(8, value) + f_int(20, 7)


def onnx_node(op, inputs, outputs, **attrs):
    # NodeProto: input=1, output=2, name=3, op_type=4, attribute=5
    body = b"".join(f_bytes(1, i) for i in inputs) + b"".join(f_bytes(2, o) for o in outputs)
    body += f_bytes(3, outputs[0]) + f_bytes(4, op)
    return body + b"".join(f_bytes(5, onnx_attr(k, v)) for k, v in attrs.items())


def onnx_value_info(name, elem_type, shape):
    # ValueInfoProto: name=1, type=2; TypeProto.tensor_type=1; Tensor: elem_type=1, shape=2;
    # TensorShapeProto.dim=1; Dimension.dim_value=1
    shape_msg = b"".join(f_bytes(1, f_int(1, d)) for d in shape)
    tensor_type = f_int(1, elem_type) + f_bytes(2, shape_msg)
    return f_bytes(1, name) + f_bytes(2, f_bytes(1, tensor_type))


def make_inpaint_onnx(path, size=512, fine=(9, 25), down=8, coarse=(5, 9, 17, 33, 65), ratio=1e-2):
    nodes, inits, names = [], [], set()

    def const(name, value, dtype=ONNX_FLOAT):
        if name not in names:
            names.add(name)
            inits.append(onnx_tensor(name, value, dtype))
        return name

    def node(op, inputs, out, **attrs):
        nodes.append(onnx_node(op, inputs, [out], **attrs))
        return out

    def box(x, s, tag):  # separable s x s box blur, zero padded, same size
        p = s // 2
        rows = node("AveragePool", [x], f"{tag}_x", kernel_shape=[1, s], pads=[0, p, 0, p],
                    count_include_pad=1)
        return node("AveragePool", [rows], tag, kernel_shape=[s, 1], pads=[p, 0, p, 0],
                    count_include_pad=1)

    img = node("Cast", ["image"], "img_f", to=ONNX_FLOAT)
    keep = node("Div", [node("Cast", ["mask"], "mask_f", to=ONNX_FLOAT), const("c255", 255.0)],
                "keep")
    # Channels 0..2: image premultiplied by the keep weight, channel 3: the keep weight.
    stack = node("Concat", [node("Mul", [img, keep], "img_keep"), keep], "stack", axis=1)

    # Box blurs of the stack, small to large: full resolution first, then on a 1/down grid
    # (upsampled back), then the global mean. Each next scale gets `ratio` times the weight, so
    # a larger box only matters where the smaller ones see (almost) no kept pixels.
    blurs = [box(stack, s, f"blur{s}") for s in fine]
    small = node("AveragePool", [stack], "small", kernel_shape=[down, down], strides=[down, down])
    up = const("up", [1, 1, down, down])
    blurs += [node("Resize", [box(small, s, f"small_blur{s}"), "", up], f"coarse{s}",
                   mode="linear") for s in coarse]
    blurs.append(node("ReduceMean", [stack], "global_mean", axes=[2, 3], keepdims=1))
    total = None
    for i, blur in enumerate(blurs):
        term = node("Mul", [blur, const(f"w{i}", ratio ** i)], f"{blur}_w")
        total = term if total is None else node("Add", [total, term], f"total{i}")

    def channels(name, start, end):
        return node("Slice", [total, const(f"{name}_s", [start], ONNX_INT64),
                              const(f"{name}_e", [end], ONNX_INT64),
                              const("axis1", [1], ONNX_INT64)], name)

    num, den = channels("num", 0, 3), channels("den", 3, 4)
    fill = node("Div", [num, node("Max", [den, const("eps", 1e-30)], "den_safe")], "fill")

    # result = img * keep + fill * (1 - keep); exact for keep == 1 (fill * 0 == 0).
    repair = node("Sub", [const("one", 1.0), keep], "repair")
    mixed = node("Add", [node("Mul", [img, keep], "kept"), node("Mul", [fill, repair], "filled")],
                 "mixed")
    clipped = node("Clip", [node("Round", [mixed], "rounded"), const("lo", 0.0),
                            const("hi", 255.0)], "clipped")
    node("Cast", [clipped], "result", to=ONNX_UINT8)

    # GraphProto: node=1, name=2, initializer=5, input=11, output=12
    graph = b"".join(f_bytes(1, n) for n in nodes) + f_bytes(2, "pipeline_v2")
    graph += b"".join(f_bytes(5, t) for t in inits)
    graph += f_bytes(11, onnx_value_info("image", ONNX_UINT8, [1, 3, size, size]))
    graph += f_bytes(11, onnx_value_info("mask", ONNX_UINT8, [1, 1, size, size]))
    graph += f_bytes(12, onnx_value_info("result", ONNX_UINT8, [1, 3, size, size]))
    # ModelProto: ir_version=1, producer_name=2, graph=7, opset_import=8 (domain=1, version=2)
    model = (f_int(1, 7) + f_bytes(2, "tools/make_models.py") + f_bytes(7, graph)
             + f_bytes(8, f_bytes(1, "") + f_int(2, 13)))
    write(path, model)


# --- TensorFlow (graph.proto, node_def.proto, attr_value.proto, tensor.proto) ----------------

TF_FLOAT, TF_INT32 = 1, 3


def tf_shape(dims):
    # TensorShapeProto: dim=2 (Dim.size=1)
    return b"".join(f_bytes(2, f_int(1, d)) for d in dims)


def tf_tensor(array, dtype):
    # TensorProto: dtype=1, tensor_shape=2, tensor_content=4 (little-endian)
    np_type = {TF_FLOAT: "<f4", TF_INT32: "<i4"}[dtype]
    array = np.asarray(array, dtype=np_type)
    return f_int(1, dtype) + f_bytes(2, tf_shape(array.shape)) + f_bytes(4, array.tobytes())


def tf_node(name, op, inputs=(), **attrs):
    # NodeDef: name=1, op=2, input=3, attr=5 (map entry: key=1, value=2)
    # AttrValue: list=1 (ListValue.i=3), s=2, i=3, type=6, shape=7, tensor=8
    body = f_bytes(1, name) + f_bytes(2, op) + b"".join(f_bytes(3, i) for i in inputs)
    for key, (kind, value) in sorted(attrs.items()):
        if kind == "type":
            attr = f_int(6, value)
        elif kind == "s":
            attr = f_bytes(2, value)
        elif kind == "ints":
            attr = f_bytes(1, f_packed_ints(3, value))
        elif kind == "shape":
            attr = f_bytes(7, tf_shape(value))
        else:  # tensor
            attr = f_bytes(8, value)
        body += f_bytes(5, f_bytes(1, key) + f_bytes(2, attr))
    return body


def make_upscale_pb(path):
    nodes = [
        tf_node("input", "Placeholder", dtype=("type", TF_FLOAT), shape=("shape", [-1, -1, -1, 1])),
        # Only used by OpenCV to derive output padding: with VALID, kernel 2, stride 2 it is 0.
        tf_node("output_shape", "Const", dtype=("type", TF_INT32),
                value=("tensor", tf_tensor([1, 2, 2, 1], TF_INT32))),
        # Filter layout [height, width, out_channels, in_channels].
        tf_node("kernel", "Const", dtype=("type", TF_FLOAT),
                value=("tensor", tf_tensor(np.ones((2, 2, 1, 1)), TF_FLOAT))),
        tf_node("upscale", "Conv2DBackpropInput", ["output_shape", "kernel", "input"],
                T=("type", TF_FLOAT), strides=("ints", [1, 2, 2, 1]), padding=("s", "VALID"),
                data_format=("s", "NHWC")),
        tf_node("output", "Identity", ["upscale"], T=("type", TF_FLOAT)),
    ]
    # GraphDef: node=1, versions=4 (VersionDef.producer=1)
    graph = b"".join(f_bytes(1, n) for n in nodes) + f_bytes(4, f_int(1, 27))
    write(path, graph)


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)
    print(f"wrote {path} ({len(data)} bytes)")


if __name__ == "__main__":
    make_inpaint_onnx("src/main/res/raw/pipeline_v2.onnx")
    make_upscale_pb("src/main/assets/models/LapSRN_x2.pb")
