class User < ApplicationRecord
  include Trackable
  has_many :posts, class_name: "Admin::Post"
end
